/*
 * Stores the current wall-clock time as one device's last-connected time through the DAO.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.mgr.DeviceViewModel

suspend fun updateConnectionTimeCoroutine(viewModel: DeviceViewModel, connectedDevices: List<VeldaVelDevice>, deviceIndex: Int) {
    // Throws IndexOutOfBoundsException when deviceIndex is outside the list.
    val deviceId = connectedDevices[deviceIndex].id
    val currentTime = System.currentTimeMillis()
    viewModel.deviceDao.updateLastConnected(deviceId, currentTime)
}
