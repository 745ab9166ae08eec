package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

/**
 * Clears the flag so the power-off prompt can be shown again.
 */
class MZ512ClearFlagAction(private val activity: MZ512ControlActivity) : () -> Unit {
    override operator fun invoke() {
        activity.shutdownDialogShown = false
    }
}
