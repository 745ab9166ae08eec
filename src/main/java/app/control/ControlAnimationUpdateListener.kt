/*
 * Handles each animation frame in one of two ways, chosen by mode. Mode 0 blinks buttonTwo: it is
 * fully opaque for values below 0.5 and hidden from 0.5 upward. Any other mode mirrors icon
 * horizontally once the value reaches 90 and restores it at 270, with the activity's pendingFlag
 * tracking which state is applied.
 */
package app.control

import android.animation.ValueAnimator
import com.rentelio.veldavel.ui.activity.control.ControlActivity

/**
 * ControlActivity 的动画更新监听：mode 0 切换按钮透明度，其余模式在旋转过程中翻转图标。
 */
class ControlAnimationUpdateListener(
    private val activity: ControlActivity,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when(mode) {
            0 -> {
                if ((animator.animatedValue as Float) < 0.5f) {
                    activity.binding?.buttonTwo?.alpha = 1.0f
                } else {
                    activity.binding?.buttonTwo?.alpha = 0.0f
                }
            }
            else -> {
                val animatedValue = animator.animatedValue as Float
                if (animatedValue >= 90.0f) {
                    // pendingFlag makes the mirror apply only once; later frames at or above 90
                    // skip it until the 270 check clears the flag.
                    if (!activity.pendingFlag) {
                        activity.binding?.icon?.scaleX = -1F
                        activity.pendingFlag = true
                    }
                }
                // Both checks run on the same frame. For example, if pendingFlag is false and the
                // value jumps straight to 300, the icon is first mirrored and then restored,
                // leaving scaleX at 1.
                if (animatedValue >= 270.0f) {
                    if (activity.pendingFlag) {
                        activity.binding?.icon?.scaleX = 1F
                        activity.pendingFlag = false
                    }
                }
            }
        }
    }
}
