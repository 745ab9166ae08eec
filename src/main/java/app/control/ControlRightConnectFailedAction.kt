/*
 * When invoked, calls ControlActivity's static showConnectFailed with the held activity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

internal class ControlRightConnectFailedAction(private val act: ControlActivity) : () -> Unit {
    override fun invoke() {
        ControlActivity.showConnectFailed(act)
    }
}
