package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

/**
 * Reset flag action
 */
public class AMTShutdownDismissAction(private val activity: AMTControlActivity) : Function0<Unit> {
    override fun invoke() {
        // Clears shutdownDialogShown whenever this action is invoked.
        activity.shutdownDialogShown = false
    }
}
