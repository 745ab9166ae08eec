/*
 * Waits 500 ms after the capacity unit picker is shown, then clears hasPendingDismiss so settings
 * taps work again.
 */
package app.share

import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import kotlinx.coroutines.delay

/**
 * 单位选择弹层展示后延迟清除防抖标记的协程。
 */
internal class UnitDelayCoroutine(
    private val activity: SettingsActivity
) {
    suspend fun run() {
        delay(500L)
        activity.hasPendingDismiss = false
    }
}
