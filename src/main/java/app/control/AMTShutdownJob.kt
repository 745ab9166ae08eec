/*
 * Suspends 200 ms, then disconnects the activity's device address on the main dispatcher.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * AMT 关机：200ms 后在主线程对当前设备执行断开。
 */
internal class AMTShutdownJob(private val activity: AMTControlActivity) {

    suspend fun execute() {
        delay(200)
        withContext(Dispatchers.Main) {
            // The address is read after the delay, so any change made during the wait applies.
            activity.deviceManager.disconnectDevice(activity.deviceAddress)
        }
    }
}
