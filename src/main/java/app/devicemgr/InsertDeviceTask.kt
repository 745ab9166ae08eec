/*
 * Inserts the device only when its MAC address is not yet stored, setting deleteFlow to true on
 * the main dispatcher just before the insert.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 插入新设备的协程任务。
 *
 * 仅当设备 MAC 地址在数据库中不存在时插入。
 * [run] 在插入前于主线程将 [manager.deleteFlow] 设为 true。
 */
internal class InsertDeviceTask(
    private val manager: DeviceViewModel,
    private val device: VeldaVelDevice,
) {
    suspend fun run() {
        val exists = manager.deviceDao.isDeviceExists(device.macAddress)
        // For a MAC that is already stored, nothing happens, and deleteFlow is left unchanged.
        if (!exists) {
            withContext(Dispatchers.Main) { manager.deleteFlow.value = true }
            manager.deviceDao.insertDevice(device)
        }
    }
}
