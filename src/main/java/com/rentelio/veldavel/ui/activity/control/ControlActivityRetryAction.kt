/*
 * A zero-argument callback that calls ControlActivity.showConnectFailed with its activity when
 * invoked.
 */
package com.rentelio.veldavel.ui.activity.control

class ControlActivityRetryAction(
    private val activity: ControlActivity
) : Function0<Unit> {

    override fun invoke() {
        ControlActivity.showConnectFailed(activity)
    }
}
