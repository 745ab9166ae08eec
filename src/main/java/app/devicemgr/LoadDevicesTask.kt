/*
 * Mirrors the DAO's device list into devicesFlow; deleteFlow is set to true before observing and
 * cleared with each delivered list, so it stays true until the first load arrives.
 */
package app.devicemgr

import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * 从数据库加载设备列表的协程任务。持续观察 [manager.deviceDao] 的 getAllDevices Flow，
 * 将数据库变化实时推送到 [manager.devicesFlow]。
 *
 * 开始前将 [manager.deleteFlow] 设为 true，每次收到数据后设为 false。
 */
internal class LoadDevicesTask(private val manager: DeviceViewModel) {
    suspend fun run() {
        withContext(Dispatchers.Main) { manager.deleteFlow.value = true }

        // run keeps collecting until the DAO flow completes or is cancelled.
        manager.deviceDao.getAllDevices().collectLatest { devices ->
            withContext(Dispatchers.Main) {
                manager.devicesFlow.value = devices
                manager.deleteFlow.value = false
            }
        }
    }
}
