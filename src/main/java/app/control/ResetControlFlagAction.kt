/*
 * No-argument callback that sets the control activity's isReady flag back to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity

public class ResetControlFlagAction(private val activity: ControlActivity) : kotlin.jvm.functions.Function0<Unit> {
    override public fun invoke() {
        activity.isReady = false
    }
}
