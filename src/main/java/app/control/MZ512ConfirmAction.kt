/*
 * Confirm callback for the MZ512 exit prompt: it dismisses the dialog before calling the
 * activity's confirmExit.
 */
package app.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

/** 确认弹窗：关闭弹窗并调用 confirmExit */
internal class MZ512ConfirmAction(
    private val activity: MZ512ControlActivity
) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.confirmExit()
    }
}
