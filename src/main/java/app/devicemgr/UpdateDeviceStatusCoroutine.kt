package app.devicemgr

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets the status of the device with the given MAC address and publishes the list on the main thread.
 */
suspend fun updateDeviceStatusCoroutine(viewModel: DeviceViewModel, macAddress: String, newStatus: DeviceStatus) {
    // Every device matching macAddress changes, not just the first; an unknown address leaves the
    // list unchanged but still republishes it.
    val updatedDevices = viewModel.getDeviceList().map { device ->
        if (device.macAddress == macAddress && device.status != newStatus) {
            // Devices already in newStatus keep their instance, so only real changes produce
            // copies.
            device.copy(status = newStatus)
        } else {
            device
        }
    }
    // The flow value is written on the main thread.
    withContext(Dispatchers.Main) {
        viewModel.devicesFlow.value = updatedDevices
    }
}
