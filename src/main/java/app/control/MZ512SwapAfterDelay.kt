/*
 * Waits 300 ms and then clears hasPendingDismiss, so another tap is accepted.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

/** 点击后延迟 300ms 再允许下一次点击。 */
suspend fun mz512SwapAfterDelay(activity: MZ512ControlActivity) {
        delay(300L)
        activity.hasPendingDismiss = false
    }
