/*
 * Hands the whole map of device directions to the DAO in one call.
 */
package app.devicemgr

import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.mgr.DeviceViewModel

suspend fun updateDeviceDirectionsCoroutine(viewModel: DeviceViewModel, directions: Map<String, DeviceDirection>) {
    viewModel.deviceDao.updateDeviceDirections(directions)
}
