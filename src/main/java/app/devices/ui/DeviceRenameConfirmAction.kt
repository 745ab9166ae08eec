/*
 * Closes the rename dialog and passes the entered text to editDeviceName with the selected
 * device's id, or an empty id when no device is selected.
 */
package app.devices.ui

import androidx.appcompat.app.AlertDialog

/**
 * 修改设备名称确认
 */
internal class DeviceRenameConfirmAction(
    private val fragment: HomeFragment
) : Function2<AlertDialog, String, Unit> {
    override fun invoke(dialog: AlertDialog, text: String) {
        dialog.dismiss()
        fragment.deviceManager.editDeviceName(fragment.selectedDevice?.id.orEmpty(), text)
    }
}
