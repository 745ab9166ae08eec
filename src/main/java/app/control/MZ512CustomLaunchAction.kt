/*
 * A control-item callback that opens CustomActivity for a result when the device is ready and no
 * tap is pending, passing the device name and both device addresses. It ignores the item and index
 * arguments. mz512CustomLaunchAfterDelay clears the guard flag 500 ms later, and updateControlUI
 * runs on every call, even when the guard blocks the launch.
 */
package app.control

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import kotlinx.coroutines.launch

class MZ512CustomLaunchAction(val activity: MZ512ControlActivity) :
    (ControlItem, Int) -> Unit {

    override fun invoke(item: ControlItem, index: Int) {
        if (activity.checkDeviceReady(true) && !activity.hasPendingDismiss) {
            activity.hasPendingDismiss = true

            val customIntent = Intent(activity, CustomActivity::class.java).apply {
                putExtra("deviceName", activity.deviceName)
                putExtra("leftDeviceAddress", activity.leftDeviceAddress)
                putExtra("rightDeviceAddress", activity.rightDeviceAddress)
            }

            activity.customForResult.launch(customIntent)
            activity.isStarted = true
            activity.lifecycleScope.launch { 
                mz512CustomLaunchAfterDelay(activity) 
            }
        }
        activity.updateControlUI()
    }
}
