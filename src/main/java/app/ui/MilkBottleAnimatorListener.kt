/*
 * Flattens the bottle view's wave by setting its amplitude to zero and invalidating it when an
 * animation ends or is cancelled; start and repeat do nothing.
 */
package app.ui

import android.animation.Animator
import com.rentelio.veldavel.ui.view.MilkBottleView

class MilkBottleAnimatorListener(private val bottleView: MilkBottleView) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        bottleView.waveAmplitude = 0f
        bottleView.invalidate()
    }

    override fun onAnimationCancel(animation: Animator) {
        bottleView.waveAmplitude = 0f
        bottleView.invalidate()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
