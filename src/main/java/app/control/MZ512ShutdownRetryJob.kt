/*
 * Suspends 300 ms, then calls onDeviceFinished for the selected address on the main dispatcher.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * MZ512 关机：300ms 后在主线程对当前选中的设备执行 onDeviceFinished。
 */
internal class MZ512ShutdownRetryJob(private val activity: MZ512ControlActivity) {

    suspend fun execute() {
        delay(300)
        withContext(Dispatchers.Main) {
            // selectedAddress is read after the delay, not when the job is built.
            MZ512ControlActivity.onDeviceFinished(activity, activity.selectedAddress)
        }
    }
}
