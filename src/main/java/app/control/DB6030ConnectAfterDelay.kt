/*
 * Waits 500 ms, then resets hasPendingDismiss to false on the given activity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

suspend fun db6030ConnectAfterDelay(activity: DB6030ControlActivity) {
    kotlinx.coroutines.delay(500)
    activity.hasPendingDismiss = false
}
