/*
 * Handles taps on devices in the search list. Taps on a CONNECTING device are ignored. While
 * connecting is set, any other tap only shows a wait toast. Otherwise a CONNECTED device is
 * deleted and addedCount lowered. Any other device either triggers the enable-Bluetooth request or
 * starts a connection with ConnectTimeoutAction armed on connectTimer.
 */
package search

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import common.ToastUtils

class DeviceClickHandler(private val activity: SearchActivity) :
    (VeldaVelDevice, Int) -> Unit {
    override fun invoke(device: VeldaVelDevice, position: Int) {
        activity.logTag
        device.name
        if (!(device.status === DeviceStatus.CONNECTING)) {
            if (!activity.connecting) {
                // Each branch that finishes at once clears this flag again. The connect branch
                // leaves it set until a handler such as ConnectTimeoutAction or AuthErrorAction
                // clears it.
                activity.connecting = true
                // AuthErrorAction later disconnects the device through this stored MAC.
                activity.selectedMac = device.macAddress
                val deviceStatus = device.status
                val bluetoothUtils = activity.bluetoothManager
                if (deviceStatus === DeviceStatus.CONNECTED) {
                    device.status = DeviceStatus.OFFLINE
                    activity.connecting = false
                    bluetoothUtils.deleteDevice(device)
                    activity.addedCount--
                } else {
                    if (!DeviceViewModel.isBluetoothEnabled()) {
                        activity.connecting = false
                        bluetoothUtils.enableBluetooth(activity.enableBluetoothLauncher)
                    } else {
                        device.status = DeviceStatus.CONNECTING
                        bluetoothUtils.connectToDevice(
                            device.macAddress,
                            device.isNewProtocol
                        )
                        activity.connectTimer.start(onFinish = ConnectTimeoutAction(activity, device))
                    }
                }
                // Only this row is redrawn, to show its new status.
                activity.deviceAdapter?.notifyItemChanged(position)
                // With no keyword filter, the title's selected state shows whether addedCount is
                // positive.
                if (activity.deviceName.isBlank()) {
                    activity.binding?.titleText?.setSelected(activity.addedCount > 0)
                    return
                }
                return
            }
            ToastUtils.showToast(activity.getString(R.string.connect_wait))
        }
    }
}
