/*
 * Resets the activity's recordShowing flag to false on every invocation, taking no arguments.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

internal class AMTResetFlagAction(
    private val activity: AMTControlActivity
) : () -> Unit {
    override fun invoke() {
        activity.recordShowing = false
    }
}
