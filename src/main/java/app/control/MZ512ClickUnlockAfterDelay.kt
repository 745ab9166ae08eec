/*
 * Waits 500 ms, then clears MZ512ControlActivity's isClickLocked; if the coroutine is cancelled
 * during the wait, the lock stays set.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

/** 延迟 500ms 后取消点击锁 */
internal suspend fun mz512ClickUnlockAfterDelay(activity: MZ512ControlActivity) {
    delay(500L)
    activity.isClickLocked = false
}
