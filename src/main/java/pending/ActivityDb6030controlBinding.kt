// TEMPORARY on branch issue-12 only: delete this folder (src/main/java/pending) when issues 10 and 11 are merged.
package app.ui.binding

class ActivityDb6030controlBinding(val overlay: android.view.View?)
