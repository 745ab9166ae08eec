/*
 * Receives the confirmed name from the rename dialog. It dismisses the dialog, relabels the left
 * or right panel whose address equals the device MAC, and saves the name by device id.
 */
package com.rentelio.veldavel.ui.activity.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

class ControlActivityRenameDialogCallback(
    private val device: VeldaVelDevice,
    private val activity: ControlActivity
) : Function2<AlertDialog, String, Unit> {

    override fun invoke(dialog: AlertDialog, name: String) {
        dialog.dismiss()
        val macAddress = device.macAddress

        // Left wins if both addresses match, and a MAC matching neither side leaves both labels
        // unchanged.
        when {
            macAddress == activity.leftAddress -> {
                activity.binding?.powerStatusLeft?.nameText?.text = name
            }
            macAddress == activity.rightAddress -> {
                activity.binding?.powerStatusRight?.nameText?.text = name
            }
        }

        activity.deviceManager.editDeviceName(device.id, name)
    }
}
