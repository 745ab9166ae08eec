/*
 * Handles failed device authentication by disconnecting selectedMac, marking the device offline in
 * the list, clearing connecting so taps work again, showing the auth error toast and stopping
 * authTimer.
 */
package search

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.search.SearchActivity

/**
 * 认证失败处理
 */
class AuthErrorAction(
    private val activity: SearchActivity,
    private val device: VeldaVelDevice
) : () -> Unit {
    override fun invoke() {
        activity.bluetoothManager.disconnectDevice(activity.selectedMac)
        activity.deviceAdapter?.updateStatus(device, DeviceStatus.OFFLINE)
        activity.connecting = false
        activity.showToast(activity.getString(R.string.auth_err_tip))
        activity.authTimer.cancel()
    }
}
