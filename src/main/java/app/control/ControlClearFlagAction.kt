/*
 * No-argument callback that sets the control activity's isShowErr flag back to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

class ControlClearFlagAction(private val activity: ControlActivity) : () -> Unit {
    override operator fun invoke() {
        activity.isShowErr = false
    }
}
