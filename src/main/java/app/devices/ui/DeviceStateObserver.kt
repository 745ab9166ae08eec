package app.devices.ui

import androidx.lifecycle.Observer
import app.veldavel.AlertDialogs
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.mgr.DeviceViewModel

/**
 * The home list's answer to the Bluetooth states of the shared DeviceViewModel: once the Bluetooth
 * service is bound, missing permissions are asked for, and Bluetooth that is off is offered to be
 * turned on; a refused turn-on asks for the permissions again.
 */
class DeviceStateObserver(private val fragment: HomeFragment) : Observer<DeviceState> {
    override fun onChanged(value: DeviceState) {
        when (value) {
            is DeviceState.ServiceConnectedSuccessfully -> when {
                // Permissions come first; the turn-on offer shows only once they are held.
                !fragment.deviceManager.hasBluetoothPermission() -> fragment.requestBluetoothPermissions()
                // Without a context (fragment detached), no dialog is shown.
                !DeviceViewModel.isBluetoothEnabled() -> fragment.context?.let {
                    // The dialog's other button gets no action.
                    AlertDialogs.showBleOffDialog(it, { dialog ->
                        dialog.dismiss()
                        fragment.enableBluetooth()
                    }, null)
                }
            }

            is DeviceState.BluetoothNoEnablePermission -> fragment.requestBluetoothPermissions()
            else -> {}
        }
    }
}
