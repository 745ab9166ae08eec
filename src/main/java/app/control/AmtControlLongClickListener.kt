/*
 * Routes long presses on control-screen views to the gear picker, giving feedback and opening it
 * only when checkDeviceReady(false) passes; both actionId branches behave the same.
 */
package app.control

import android.view.View
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import app.base.BaseActivity

class AmtControlLongClickListener(
    val activity: AMTControlActivity,
    val actionId: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        when (actionId) {
            0 -> {
                if (activity.checkDeviceReady(false)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.showGearPicker()
                }
            }
            else -> {
                if (activity.checkDeviceReady(false)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.showGearPicker()
                }
            }
        }
        // Returning false leaves the long press unconsumed, so the view may still deliver its
        // ordinary click when the touch lifts.
        return false
    }
}
