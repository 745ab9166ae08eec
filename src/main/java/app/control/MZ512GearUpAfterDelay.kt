/*
 * Waits 300 ms, then clears hasPendingDismiss; if cancelled during the delay, the flag stays set.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

/** 点击后延迟 300ms 再允许下一次点击。 */
suspend fun mz512GearUpAfterDelay(activity: MZ512ControlActivity) {
            delay(300L)
            activity.hasPendingDismiss = false
        }
