/*
 * Handles long presses on control views, with kind choosing the action: 0 and 1 both give haptic
 * feedback and open gear selection when a device is connected, 2 opens the menu for the left
 * address, and any other value opens it for the right address.
 */
package app.control

import android.view.View
import app.base.BaseActivity
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import android.view.View.OnLongClickListener

class ControlLongClickListener(
    private val activity: ControlActivity,
    private val kind: Int
) : OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        when (kind) {
            0 -> {
                // With showTip = false the connection check shows no tip, and nothing happens when
                // it reports no device.
                if (activity.ensureDeviceConnected(showTip = false)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.selectGear()
                }
            }

            1 -> {
                if (activity.ensureDeviceConnected(showTip = false)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.selectGear()
                }
            }

            2 -> {
                if (!activity.leftAddress.isNullOrBlank()) {
                    activity.showMenu(activity.leftAddress, true)
                }
            }

            else -> {
                if (!activity.rightAddress.isNullOrBlank()) {
                    activity.showMenu(activity.rightAddress, false)
                }
            }
        }
        // Returning false reports the long press as not consumed.
        return false
    }
}
