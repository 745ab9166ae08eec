/*
 * No-argument callback that passes the MZ512 activity to its companion showConnectFailed function.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

public class MZ512RightConnectFailedAction(private val activity: MZ512ControlActivity) : Function0<Unit> {
    override public fun invoke() {
        MZ512ControlActivity.showConnectFailed(activity)
    }
}
