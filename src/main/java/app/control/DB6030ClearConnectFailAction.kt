/*
 * Invoked with no arguments, resets the DB6030 control activity's connectFailShown flag to false.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

internal class DB6030ClearConnectFailAction(private val act: DB6030ControlActivity) : () -> Unit {
    override fun invoke() {
        act.connectFailShown = false
    }
}
