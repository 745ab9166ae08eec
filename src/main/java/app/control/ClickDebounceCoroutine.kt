/*
 * Waits 300 ms, then clears hasPendingDismiss so the activity accepts taps again.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay

suspend fun clickDebounce(activity: DB6030ControlActivity) {
    delay(300)
    activity.hasPendingDismiss = false
}
