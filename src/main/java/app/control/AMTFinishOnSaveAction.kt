/*
 * Finishes the held AMT control activity whenever it is invoked; the record sheet dialog argument
 * goes unused.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

internal class AMTFinishOnSaveAction(
    private val activity: AMTControlActivity
) : (AddRecordSheetDialog) -> Unit {
    override fun invoke(it: AddRecordSheetDialog) {
        activity.finish()
    }
}
