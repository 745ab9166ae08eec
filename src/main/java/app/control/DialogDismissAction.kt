/*
 * Used as an (AlertDialog) -> Unit: it dismisses the dialog first, then calls showStoppedUi on the
 * held DB6030ControlActivity.
 */
package app.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

class DialogDismissAction(
    private val activity: DB6030ControlActivity
) : Function1<AlertDialog, Unit> {
    override fun invoke(alert: AlertDialog) {
        alert.dismiss()
        activity.showStoppedUi()
    }
}
