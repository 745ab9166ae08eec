/*
 * Callback for an AddRecordSheetDialog that ignores the dialog and finishes the DB6030 control
 * activity.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

internal class DB6030FinishAction(private val act: DB6030ControlActivity) : (AddRecordSheetDialog) -> Unit {
    override fun invoke(sheet: AddRecordSheetDialog) {
        act.finish()
    }
}
