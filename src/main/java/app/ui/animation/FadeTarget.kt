package app.ui.animation

import android.view.View

/** What ViewAnimatorListener kind 0 fades: [view]'s alpha follows the animated value. */
class FadeTarget(val view: View)
