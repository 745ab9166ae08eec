/*
 * Closes the delete dialog, then asks the fragment's device manager to delete the selected device;
 * nothing is deleted when no device is selected.
 */
package app.devices.ui

import androidx.appcompat.app.AlertDialog

/**
 * 删除设备确认
 */
internal class DeviceDeleteConfirmAction(
    private val fragment: HomeFragment
) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        fragment.selectedDevice?.let { fragment.deviceManager.deleteDevice(it) }
    }
}
