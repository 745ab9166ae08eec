/*
 * Waits 200 ms, then has the view model disconnect the device at the activity's address, on the
 * main thread.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Delay shutdown coroutine for DB6030
 */
public suspend fun db6030ShutdownCoroutine(activity: DB6030ControlActivity) {
    delay(200L)
    withContext(kotlinx.coroutines.Dispatchers.Main) {
        activity.deviceViewModel.disconnectDevice(activity.deviceAddress)
    }
}
