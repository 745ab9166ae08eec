/*
 * A zero-argument callback that calls MZ512ControlActivity.showConnectFailed with its activity
 * when invoked.
 */
package com.rentelio.veldavel.ui.activity.control

class MZ512ControlRetryAction(
    private val activity: MZ512ControlActivity
) : Function0<Unit> {

    override fun invoke() {
        MZ512ControlActivity.showConnectFailed(activity)
    }
}
