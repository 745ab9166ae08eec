package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

public class DB6030ResetFlagAction(private val activity: DB6030ControlActivity) : () -> Unit {
    /**
     * Clears isRequestingTraining whenever this action is invoked.
     */
    override public fun invoke() {
        activity.isRequestingTraining = false
    }
}
