package app.devices.ui

import androidx.lifecycle.Observer
import app.veldavel.AlertDialogs
import com.rentelio.veldavel.data.model.DeviceState

/**
 * The home list's answer to the Bluetooth states of the shared DeviceViewModel: missing
 * permissions are asked for, and Bluetooth that is off is offered to be turned on.
 */
class DeviceStateObserver(private val fragment: HomeFragment) : Observer<DeviceState> {
    override fun onChanged(value: DeviceState) {
        when (value) {
            is DeviceState.NeedPermission,
            is DeviceState.BluetoothNoEnablePermission -> fragment.requestBluetoothPermissions()

            is DeviceState.BluetoothOff -> fragment.context?.let {
                AlertDialogs.showBleOffDialog(it, { dialog ->
                    dialog.dismiss()
                    fragment.enableBluetooth()
                }, null)
            }

            else -> {}
        }
    }
}
