/*
 * Callback that ignores its item and index and resets the DB6030 activity's views.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

public class DB6030ReadyCallback(private val activity: DB6030ControlActivity) : (ControlItem, Int) -> Unit {
    override public fun invoke(item: ControlItem, index: Int) {
        activity.resetViews()
    }
}
