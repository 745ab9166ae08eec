/*
 * Retry button callback: closes the dialog, then has the control activity connect both devices.
 */
package app.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.ui.activity.control.ControlActivity

class ControlActivityRetryAction(private val activity: ControlActivity) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.connectBothDevices()
    }
}
