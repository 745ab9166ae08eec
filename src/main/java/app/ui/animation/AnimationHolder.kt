package app.ui.animation

import app.ui.binding.ProgressInfoBinding

/** What ViewAnimatorListener kind 4 drives: the animated Int is [owner]'s progress. */
class AnimationHolder(val owner: ProgressInfoBinding)
