/*
 * Long-click handler for the MZ512 controls, where the type picks the action. Types 0 and 1 select
 * a gear after checkDeviceReady(false) passes and haptic feedback. Type 2 opens the menu for the
 * left device, and any other type opens it for the right, each only when that address is
 * non-empty. Every branch returns false, leaving the long click unconsumed.
 */
package app.control

import android.view.View
import app.base.BaseActivity
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

internal class MZ512ControlLongClickListener(
    private val act: MZ512ControlActivity,
    private val type: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (type) {
            0, 1 -> {
                if (act.checkDeviceReady(false)) {
                    BaseActivity.performHapticOrVibrate(act, v)
                    act.selectGear()
                }
                return false
            }
            2 -> {
                if (!act.leftDeviceAddress.isNullOrEmpty()) {
                    // true is passed for the left device here and false for the right one below.
                    act.showMenu(act.leftDeviceAddress, true)
                }
                return false
            }
            else -> {
                if (!act.rightDeviceAddress.isNullOrEmpty()) {
                    act.showMenu(act.rightDeviceAddress, false)
                }
                return false
            }
        }
    }
}
