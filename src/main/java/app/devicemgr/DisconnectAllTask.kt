/*
 * Marks every device that is not already OFFLINE as OFFLINE, records the current time under each
 * such device's MAC in lastConnectTimes, then publishes the rebuilt list on the main dispatcher.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 断开所有设备的协程任务。
 *
 * 将所有未离线设备的状态设为 OFFLINE，并在 lastConnectTimes 中记录当前时间。
 * [run] 在主线程写 [manager.devicesFlow]。
 */
internal class DisconnectAllTask(
    private val manager: DeviceViewModel,
) {
    suspend fun run() {
        val updatedDevices = manager.getDeviceList().map { device ->
            if (device.status != DeviceStatus.OFFLINE) {
                manager.lastConnectTimes[device.macAddress] = System.currentTimeMillis()
                device.copy(status = DeviceStatus.OFFLINE)
            } else {
                device
            }
        }

        // Only the flow write is switched to Main; the list is built in the caller's context and
        // replaces devicesFlow in one assignment.
        withContext(Dispatchers.Main) {
            manager.devicesFlow.value = updatedDevices
        }
    }
}
