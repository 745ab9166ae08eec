/*
 * Dismiss callback that only clears the activity's permissionDialogShown flag; it takes no
 * argument and changes no other state.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

/** 将 permissionDialogShown 重置为 false */
internal class AMTPermissionDismissAction(
    private val activity: AMTControlActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.permissionDialogShown = false
    }
}
