package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

/**
 * 重置标志位
 */
suspend fun AMTResetFlagCoroutine(activity: AMTControlActivity) {
    // 延时 0.5S
    delay(500)
    // Clears sending 500 ms later, which allows the next send.
    activity.sending = false
}
