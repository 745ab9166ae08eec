/*
 * Holds a label, suspends 300 ms, then opens the record sheet for that label on the main
 * dispatcher.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * DB6030 自动添加记录：300ms 延迟后在主线程调用 showRecordSheet。
 */
internal class DB6030AutoAddJob(private val activity: DB6030ControlActivity, private val label: String) {

    suspend fun execute() {
        delay(300)
        // If the coroutine is cancelled during the delay, the sheet is not shown.
        withContext(Dispatchers.Main) { DB6030ControlActivity.showRecordSheet(activity, label) }
    }
}
