/*
 * Suspends 300 ms, then opens the record sheet for the activity's device address on the main
 * dispatcher.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * AMT 关机：300ms 后在主线程对当前设备调用 showRecordSheet。
 */
internal class AMTShutdownRetryJob(private val activity: AMTControlActivity) {

    suspend fun execute() {
        delay(300)
        withContext(Dispatchers.Main) {
            // Called on the activity class, with the instance passed in explicitly.
            AMTControlActivity.showRecordSheet(activity, activity.deviceAddress)
        }
    }
}
