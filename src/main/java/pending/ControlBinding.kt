// TEMPORARY on branch issue-12 only: delete this folder (src/main/java/pending) when issues 10 and 11 are merged.
// ViewAnimatorListener (kinds 1 and 2) names the AMT and DB6030 screens, which those branches build.
package app.ui.binding

class ControlBinding(val overlay: android.view.View)
