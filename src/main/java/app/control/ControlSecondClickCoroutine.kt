/*
 * Suspends for 300 ms, then sets hasPendingDismiss to false on the given ControlActivity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

suspend fun controlSecondClickAfterDelay(activity: ControlActivity) {
    delay(300L)
    activity.hasPendingDismiss = false
}
