/*
 * Receives the confirmed name from the rename dialog. It dismisses the dialog, updates the shown
 * name only when the device MAC still equals activity.deviceAddress, and saves the name by device
 * id.
 */
package com.rentelio.veldavel.ui.activity.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

class DB6030ControlRenameDialogCallback(
    private val device: VeldaVelDevice,
    private val activity: DB6030ControlActivity
) : Function2<AlertDialog, String, Unit> {

    override fun invoke(dialog: AlertDialog, name: String) {
        dialog.dismiss()
        if (device.macAddress == activity.deviceAddress) {
            activity.binding?.deviceNameText?.text = name
        }
        activity.deviceViewModel.editDeviceName(device.id, name)
    }
}
