/*
 * Suspends for 300 ms, then on the main dispatcher sends command 36 to the activity's selected
 * address through its device manager, so run must be called from a coroutine.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ControlStartStopTask(
    private val activity: ControlActivity
) {
    suspend fun run() {
        delay(300)
        withContext(Dispatchers.Main) {
            val deviceManager = activity.deviceManager
            val address = activity.selectedAddress
            val profile = activity.deviceProfile2
            // The flag is true only when deviceProfile2 exists and reports usesNewProtocol; a null
            // profile sends false.
            deviceManager.sendCommand36(address, profile != null && profile.usesNewProtocol)
        }
    }
}
