/*
 * Once a 300 ms delay has elapsed, clears hasPendingDismiss on the held MZ512 control activity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

internal class MZ512DelayResetTask(
    private val activity: MZ512ControlActivity
) {
    suspend fun run() {
        delay(300)
        activity.hasPendingDismiss = false
    }
}
