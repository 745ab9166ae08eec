/*
 * Suspends for 500 ms, then sets isExecuting to false on the given MZ512ControlActivity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

suspend fun mz512GearPickerAfterDelay(activity: MZ512ControlActivity) {
    delay(500L)
    activity.isExecuting = false
}
