/*
 * Suspends 200 ms, disconnects the selected address on the main dispatcher, then clears
 * hasPendingDismiss back on the calling dispatcher.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * MZ512 关机：200ms 后在主线程对当前选中的设备执行断开，然后清除 hasPendingDismiss 标志。
 */
internal class MZ512ShutdownJob(private val activity: MZ512ControlActivity) {

    suspend fun execute() {
        delay(200)
        withContext(Dispatchers.Main) {
            activity.bluetoothManager.disconnectDevice(activity.selectedAddress)
        }
        // Skipped if the coroutine is cancelled during the delay.
        activity.hasPendingDismiss = false
    }
}
