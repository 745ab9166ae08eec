/*
 * A zero-argument callback that, when invoked, calls ControlActivity.showConnectFailed for its
 * activity.
 */
package com.rentelio.veldavel.ui.activity.control

class ControlActivityReconnectAction(
    private val activity: ControlActivity
) : Function0<Unit> {

    override fun invoke() {
        ControlActivity.showConnectFailed(activity)
    }
}
