package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

/**
 * 重置标志位。
 */
class DB6030ShutdownDismissAction(
    private val activity: DB6030ControlActivity
) : () -> Unit {
    override fun invoke() {
        // Clearing shutdownPending lets the power-off dialog open again.
        activity.shutdownPending = false
    }
}
