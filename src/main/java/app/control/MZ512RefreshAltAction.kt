/*
 * Callback for an AddRecordSheetDialog that ignores the dialog and calls MZ512ControlActivity's
 * static handleSideOff with the held activity.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

internal class MZ512RefreshAltAction(private val act: MZ512ControlActivity) : (AddRecordSheetDialog) -> Unit {
    override fun invoke(sheet: AddRecordSheetDialog) {
        MZ512ControlActivity.handleSideOff(act)
    }
}
