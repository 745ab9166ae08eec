/*
 * Callback for an AddRecordSheetDialog that ignores the dialog it receives and finishes the AMT
 * control activity.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

class AMTFinishAction(private val activity: AMTControlActivity) : (AddRecordSheetDialog) -> Unit {
    override operator fun invoke(it: AddRecordSheetDialog) {
        activity.finish()
    }
}
