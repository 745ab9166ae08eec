/*
 * Suspends for 500 ms, then sets hasPendingDismiss to false on the given DB6030ControlActivity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay

suspend fun stopAfterDelay(activity: DB6030ControlActivity) {
    delay(500L)
    activity.hasPendingDismiss = false
}
