/*
 * Recomputes every listed device's status from its current BLE connection state and publishes the
 * resulting list to devicesFlow on the main thread.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Derives every device's status from its BLE connection state and publishes the list on the main thread.
 */
suspend fun updateDeviceStatusByStateCoroutine(viewModel: DeviceViewModel) {
    val updatedDevices = viewModel.getDeviceList().map { device ->
        val newStatus = when (viewModel.bleManager.getConnectionState(device.macAddress)) {
            // The when has no else branch, so it must cover every connection state.
            BluetoothLeService.ConnectionState.DISCONNECTED -> DeviceStatus.OFFLINE
            BluetoothLeService.ConnectionState.CONNECTING -> DeviceStatus.CONNECTING
            BluetoothLeService.ConnectionState.CONNECTED -> DeviceStatus.CONNECTED
        }
        // Only changed devices are copied; a CONNECTED device still reported CONNECTED keeps its
        // same instance.
        if (device.status != newStatus) device.copy(status = newStatus) else device
    }
    // The list is built on the caller's dispatcher; only the flow assignment moves to
    // Dispatchers.Main.
    withContext(Dispatchers.Main) {
        viewModel.devicesFlow.value = updatedDevices
    }
}
