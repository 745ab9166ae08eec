/*
 * Runs when connectTimer finishes. It always clears connecting and cancels the timer.
 */
package search

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.ui.activity.search.SearchActivity

class ConnectTimeoutAction(
    private val activity: SearchActivity,
    private val device: VeldaVelDevice
) : () -> Unit {
    override fun invoke() {
        activity.connecting = false
        val bean = device
        // A device still CONNECTING is disconnected, marked offline by MAC and reported in the
        // failure dialog; a device that connected or went offline in time is left alone.
        if (bean.status === DeviceStatus.CONNECTING) {
            activity.bluetoothManager.disconnectDevice(bean.macAddress)
            activity.deviceAdapter?.updateStatusByAddress(
                bean.macAddress,
                DeviceStatus.OFFLINE
            )
            // The check stops a second show call while the dialog is already up.
            if (!activity.connectFailedDialog.isShowing) {
                activity.connectFailedDialog.show()
            }
        }
        activity.connectTimer.cancel()
    }
}
