package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

/**
 * Stores the final rotation angle, reduced modulo 360, when the animation ends
 */
public class RotationAnimatorEndListener(
    private val activity: ControlActivity,
    private val angle: Float
) : android.animation.AnimatorListenerAdapter() {
    /**
     * Keeps the stored angle inside one turn, for example 450 becomes 90; negative angles stay
     * negative.
     */
    override fun onAnimationEnd(animation: android.animation.Animator) {
        activity.offsetX = angle % 360f
    }
}
