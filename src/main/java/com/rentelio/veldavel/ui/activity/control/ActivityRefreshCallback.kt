package com.rentelio.veldavel.ui.activity.control

/**
 * 无参回调，触发时交由 Activity 处理。
 */
internal class ActivityRefreshCallback(
    private val activity: MZ512ControlActivity
) : () -> Unit {

    override fun invoke() {
        // All handling is left to the activity's static showConnectFailed; this wrapper only
        // holds the activity.
        MZ512ControlActivity.showConnectFailed(activity)
    }
}
