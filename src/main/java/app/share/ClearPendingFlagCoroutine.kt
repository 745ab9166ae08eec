/*
 * Waits 500 ms after the language screen is opened, then clears hasPendingDismiss so settings taps
 * are accepted again.
 */
package app.share

import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import kotlinx.coroutines.delay

/**
 * 延迟清除设置页面防抖标记的协程。
 */
internal class ClearPendingFlagCoroutine(
    private val activity: SettingsActivity
) {
    suspend fun run() {
        delay(500L)
        activity.hasPendingDismiss = false
    }
}
