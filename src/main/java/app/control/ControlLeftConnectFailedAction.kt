/*
 * Zero-argument callback that passes its held activity to ControlActivity.showConnectFailed
 * whenever it is invoked.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

class ControlLeftConnectFailedAction(private val activity: ControlActivity) : Function0<Unit> {
    override fun invoke() {
        ControlActivity.showConnectFailed(activity)
    }
}
