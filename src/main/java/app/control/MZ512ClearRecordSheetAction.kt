/*
 * Invoked with no arguments, resets the MZ512 control activity's recordSheetShowing flag to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

internal class MZ512ClearRecordSheetAction(private val act: MZ512ControlActivity) : () -> Unit {
    override fun invoke() {
        act.recordSheetShowing = false
    }
}
