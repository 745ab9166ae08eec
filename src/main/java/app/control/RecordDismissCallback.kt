package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

/** The record sheet has gone: the next finished session may open it again. */
class RecordDismissCallback(private val activity: ControlActivity) : () -> Unit {
    /**
     * Being a () -> Unit, it can be passed wherever a plain dismiss callback is taken.
     */
    override fun invoke() {
        activity.recordSheetShowing = false
    }
}
