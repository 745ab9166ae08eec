/*
 * Receives the confirmed name from the rename dialog. It dismisses the dialog, updates the shown
 * name only if the device is still the screen's device, and then saves the name by device id.
 */
package com.rentelio.veldavel.ui.activity.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

class AMTRenameDialogCallback(
    private val device: VeldaVelDevice,
    private val activity: AMTControlActivity
) : Function2<AlertDialog, String, Unit> {

    override fun invoke(dialog: AlertDialog, name: String) {
        dialog.dismiss()
        if (device.macAddress == activity.deviceAddress) {
            activity.binding?.deviceNameText?.text = name
        }
        activity.deviceManager.editDeviceName(device.id, name)
    }
}
