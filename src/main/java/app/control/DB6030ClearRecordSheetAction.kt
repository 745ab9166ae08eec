package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

/**
 * Record-sheet dismiss callback: lets the DB6030 screen show a record sheet again.
 */
internal class DB6030ClearRecordSheetAction(private val act: DB6030ControlActivity) : () -> Unit {
    override fun invoke() {
        act.isRecordSheetShowing = false
    }
}
