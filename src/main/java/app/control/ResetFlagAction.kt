/*
 * Clears the activity's permissionDialogShown flag each time it is invoked.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

class ResetFlagAction(
	private val activity: DB6030ControlActivity
) : () -> Unit {
	override fun invoke() {
		activity.permissionDialogShown = false
	}
}
