package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

/**
 * 重置标志位。
 */
class DB6030ResetFlagAction2(
    private val activity: DB6030ControlActivity
) : () -> Unit {
    override fun invoke() {
        // Clearing resetFlag lets the flag-guarded reset logic run again.
        activity.shutdownPending = false
    }
}
