/*
 * Streams the step records stored under one key and hands each emitted list to the callback on the
 * main dispatcher.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * 读取指定步骤数据的协程任务。
 *
 * [run] 持续收集步骤数据，并在主线程通过 [callback] 回调。
 */
internal class CustomStepsLoader(
    private val manager: DeviceViewModel,
    private val stepKey: String,
    private val callback: (List<StepsData>) -> Unit,
) {
    suspend fun run() {
        // collectLatest cancels a delivery still pending when a newer list arrives, and run
        // returns only when this flow completes.
        manager.stepsDao.getCurrentSteps(stepKey).collectLatest { steps ->
            withContext(Dispatchers.Main) {
                callback(steps)
            }
        }
    }
}
