/*
 * Invoked with no arguments, delegates to MZ512ControlActivity.showConnectFailed for the held
 * activity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

internal class MZ512LeftConnectFailedAction(
    private val activity: MZ512ControlActivity
) : () -> Unit {
    override fun invoke() {
        MZ512ControlActivity.showConnectFailed(activity)
    }
}
