/*
 * Callback for the rename dialog opened from the help menu. It dismisses the dialog, relabels the
 * left or right panel whose address matches the device MAC, and saves the name by device id.
 */
package com.rentelio.veldavel.ui.activity.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

class ControlActivityRenameDialogCallbackB(
    private val device: VeldaVelDevice,
    private val activity: ControlActivity
) : Function2<AlertDialog, String, Unit> {

    override fun invoke(dialog: AlertDialog, name: String) {
        dialog.dismiss()
        val macAddress = device.macAddress

        // A MAC matching neither side changes no label, but the name is still saved below.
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
