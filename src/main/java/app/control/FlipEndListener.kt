/*
 * When the flip animator ends, stores its end angle modulo 360 in the activity's swapRotation.
 */
package app.control

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

/** 翻转动画结束监听：记录结束时的旋转角度（对 360 取模） */
internal class FlipEndListener(
    private val activity: MZ512ControlActivity,
    private val targetRotation: Float
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // For example, -180f stays -180f, while -360f becomes -0f; MZ512SwapDevicesAction treats
        // -0f as not -180 and flips to -180 next time.
        activity.swapRotation = targetRotation % 360f
    }
}
