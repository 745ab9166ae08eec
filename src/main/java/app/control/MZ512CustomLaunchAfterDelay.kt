/*
 * Waits 500 ms, then clears hasPendingDismiss so that guarded taps work again.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

/**
 * 延时 0.5S 后重置点击标志位
 */
suspend fun mz512CustomLaunchAfterDelay(activity: MZ512ControlActivity) {
    delay(500)
    activity.hasPendingDismiss = false
}
