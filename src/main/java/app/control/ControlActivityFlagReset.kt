/*
 * Clears the activity's shutdownDialogShown flag each time this no-argument callback runs.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

class ControlActivityFlagReset(val activity: ControlActivity) : () -> Unit {
    override fun invoke() {
        activity.shutdownDialogShown = false
    }
}
