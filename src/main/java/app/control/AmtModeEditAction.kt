/*
 * When a mode item is edited, gives haptic or vibration feedback on the mode list and nothing
 * else; the item and position are ignored.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

internal class AmtModeEditAction(private val act: AMTControlActivity) : (ControlItem, Int) -> Unit {
    override fun invoke(item: ControlItem, pos: Int) {
        act.binding?.rvMode?.let { act.performHapticOrVibrate(it) }
    }
}
