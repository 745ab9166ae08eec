/*
 * Handles a tap on a control item by opening CustomActivity for a result. It passes the device
 * name and the left and right addresses as extras. hasPendingDismiss blocks repeat launches,
 * isStarted is set alongside it, and ControlRecyclerDelayJob then runs in the activity's lifecycle
 * scope.
 */
package app.control

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import kotlinx.coroutines.launch

/** 打开 CustomActivity 并传入设备名称与左右设备地址。 */
class CustomActivityLauncher(
    private val activity: ControlActivity
) : (ControlItem, Int) -> Unit {
    override fun invoke(item: ControlItem, index: Int) {
                // Nothing is launched unless ensureDeviceConnected(true) returns true.
                if (activity.ensureDeviceConnected(true)) {
                    // 确保只能点击一次
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        Intent(activity, CustomActivity::class.java).let {
                            it.putExtra("deviceName", activity.deviceName)
                            it.putExtra("leftDeviceAddress", activity.leftAddress)
                            it.putExtra("rightDeviceAddress", activity.rightAddress)
                            activity.customForResult.launch(it)
                        }
                        activity.isStarted = true
                        // The job is launched and not awaited, and it is cancelled if the
                        // activity's lifecycle is destroyed.
                        activity.lifecycleScope.launch {
                            ControlRecyclerDelayJob(activity).execute()
                        }
                    }
                }
                // updateControlUI runs on every tap, including when the connection check fails or
                // a launch is already pending.
                activity.updateControlUI()
            }
    }
