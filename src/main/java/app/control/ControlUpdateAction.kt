/*
 * Record sheet dialog callback that calls ControlActivity.updateAfterPowerOff for the held
 * activity, ignoring the dialog argument.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.ControlActivity

internal class ControlUpdateAction(
    private val activity: ControlActivity
) : (AddRecordSheetDialog) -> Unit {
    override fun invoke(it: AddRecordSheetDialog) {
        ControlActivity.updateAfterPowerOff(activity)
    }
}
