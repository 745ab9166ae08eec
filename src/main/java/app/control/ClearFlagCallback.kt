/*
 * Callable that resets the activity's permissionDialogShown flag to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

class ClearFlagCallback(
    private val activity: ControlActivity
) : () -> Unit {
    override fun invoke() {
        activity.permissionDialogShown = false
    }
}
