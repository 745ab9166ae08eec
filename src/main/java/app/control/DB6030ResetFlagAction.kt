package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

public class DB6030ResetFlagAction(private val activity: DB6030ControlActivity) : () -> Unit {
    /**
     * Clears connectFailShown, so that the connect-failed dialog can show again.
     */
    override public fun invoke() {
        activity.connectFailShown = false
    }
}
