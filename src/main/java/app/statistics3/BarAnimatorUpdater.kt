/*
 * Drives one progress bar of a statistics row from an integer ValueAnimator: kind 0 moves the left
 * bar, and any other kind moves the right bar.
 */
package app.statistics3

import android.animation.ValueAnimator
import app.ui.binding.ItemStatisticsMonthBinding

class BarAnimatorUpdater(
    private val binding: ItemStatisticsMonthBinding, private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(anim: ValueAnimator) {

        if (kind == 0) {
            binding.leftProgressBar.progress = anim.animatedValue as Int
        } else {
            binding.rightProgressBar.progress = anim.animatedValue as Int
        }
    }
}
