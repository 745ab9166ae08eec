/*
 * Long-click handler for the DB6030 controls, where the type picks the action: types 0 and 1
 * select a gear, and any other type toggles the light. Both act only when checkDeviceReady(false)
 * passes, then give haptic feedback. Every path returns false, so the long click is not consumed.
 */
package app.control

import android.view.View
import app.base.BaseActivity
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

internal class DB6030ControlLongClickListener(
    private val act: DB6030ControlActivity,
    private val type: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (type) {
            0, 1 -> {
                if (act.checkDeviceReady(false)) {
                    BaseActivity.performHapticOrVibrate(act, v)
                    val mode = act.selectedSide
                    // The condition is true for every side except 2, so side 2 selects gear 7 and
                    // all other sides select gear 4.
                    act.selectGear(if (mode == 1 || mode != 2) 4 else 7)
                }
                return false
            }
            else -> {
                if (act.checkDeviceReady(false)) {
                    BaseActivity.performHapticOrVibrate(act, v)
                    act.lightSwitching = true
                    val rt = act.runStatus
                    if (rt != null) {
                        // A light value above 0 sends 0, otherwise 2. With no run status nothing
                        // is sent, though lightSwitching stays set.
                        if (rt.light > 0) act.sendLight(0, act.deviceAddress)
                        else act.sendLight(2, act.deviceAddress)
                    }
                }
                return false
            }
        }
    }
}
