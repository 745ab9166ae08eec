/*
 * After suspending for 300 ms, sets the MZ512 activity's hasPendingDismiss flag back to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay

internal class MZ512ClickResetTask(
    private val activity: MZ512ControlActivity
) {
    suspend fun run() {
        delay(300)
        activity.hasPendingDismiss = false
    }
}
