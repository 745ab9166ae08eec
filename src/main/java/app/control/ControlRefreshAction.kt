/*
 * Record sheet dialog callback that runs ControlActivity.updateAfterPowerOff on the held activity
 * and ignores the dialog passed in.
 */
package app.control

import app.statistics2.AddRecordSheetDialog
import com.rentelio.veldavel.ui.activity.control.ControlActivity

internal class ControlRefreshAction(
    private val activity: ControlActivity
) : (AddRecordSheetDialog) -> Unit {
    override fun invoke(it: AddRecordSheetDialog) {
        ControlActivity.updateAfterPowerOff(activity)
    }
}
