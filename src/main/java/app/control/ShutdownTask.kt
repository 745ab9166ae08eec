/*
 * Suspends 200 ms, disconnects the selected device through the device manager on the main
 * dispatcher, then clears hasPendingDismiss.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ShutdownTask(
    private val activity: ControlActivity
) {
    suspend fun run() {
        delay(200)
        withContext(Dispatchers.Main) {
            activity.deviceManager.disconnectDevice(activity.selectedAddress)
        }
        // This write runs after withContext returns, back on the caller's dispatcher rather than
        // Main.
        activity.hasPendingDismiss = false
    }
}
