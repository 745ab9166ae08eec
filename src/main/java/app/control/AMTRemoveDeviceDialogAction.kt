/*
 * Dialog callback for removing a device: it closes the dialog, deletes the bound device through
 * the activity's device manager, then finishes the AMT control activity.
 */
package app.control

import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

public class AMTRemoveDeviceDialogAction(
    private val device: VeldaVelDevice,
    private val activity: AMTControlActivity
) : (androidx.appcompat.app.AlertDialog) -> Unit {
    override public fun invoke(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.dismiss()
        activity.deviceManager.deleteDevice(device)
        activity.finish()
    }
}
