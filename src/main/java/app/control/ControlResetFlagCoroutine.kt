/*
 * Suspends 500 ms, then clears the activity's hasPendingDismiss flag.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

suspend fun ControlActivity.resetControlFlag() {
    delay(500)
    hasPendingDismiss = false
}
