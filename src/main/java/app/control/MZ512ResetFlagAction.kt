/*
 * Callback with no argument that sets the MZ512 activity's permissionDialogShowing back to false
 * and changes nothing else.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

/** 将 permissionDialogShowing 重置为 false */
internal class MZ512ResetFlagAction(
    private val activity: MZ512ControlActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.permissionDialogShowing = false
    }
}
