/*
 * Invoked with no arguments, resets the AMT control activity's connectFailShown flag to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

internal class AmtClearConnectFailAction(private val act: AMTControlActivity) : () -> Unit {
    override fun invoke() {
        act.connectFailShown = false
    }
}
