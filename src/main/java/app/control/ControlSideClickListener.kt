/*
 * Handles taps on the control screen, with kind choosing the behaviour. Kind 0 opens a
 * confirmation dialog for swapping directions, guarded by the activity's switching flag and
 * followed by switchTipJob in the activity's lifecycle scope. Kind 1 selects the left device and
 * reconnects it, while 2 and 3 reconnect the left or right device after checking its offline
 * label, permission and Bluetooth state. All paths read and write shared state on the activity,
 * such as its addresses, deviceManager and deviceProfile2.
 */
package app.control

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.binding.ActivityControlBinding
import app.base.BaseActivity
import app.veldavel.AlertDialogs
import common.ToastUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.launch

class ControlSideClickListener(
    private val activity: ControlActivity,
    private val binding: ActivityControlBinding,
    private val kind: Int = 0
) : View.OnClickListener {
    /** The side boxes pass the binding first: 1 selects the left side, 2 and 3 reconnect a side. */
    constructor(binding: ActivityControlBinding, activity: ControlActivity, kind: Int) : this(activity, binding, kind)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // With neither address set there is no device to swap, so only a toast is shown.
                if (activity.leftAddress.isNullOrBlank() && activity.rightAddress.isNullOrBlank()) {
                    ToastUtils.showToast(activity.getString(R.string.no_device))
                } else if (!activity.switching) {
                    // Set before the dialog opens, so further taps do nothing while switching
                    // stays true.
                    activity.switching = true
                    BaseActivity.performHapticOrVibrate(activity, view)
                    val tip = activity.getString(R.string.act_control_switch_tip)
                    // The dialog is kept on the activity as switchTipDialog, and
                    // SwapDirectionsDialogCallback receives the activity and binding.
                    activity.switchTipDialog = AlertDialogs.showDeleteDialog(
                        activity,
                        tip,
                        false,
                        SwapDirectionsDialogCallback(activity, binding),
                        null
                    )
                    // lifecycleScope cancels this coroutine when the activity's lifecycle is
                    // destroyed.
                    activity.lifecycleScope.launch {
                        switchTipJob(activity)
                    }
                }
            }

            1 -> {
                // Feedback and selection run only when the left status box is not already
                // selected, but the connection attempt below runs either way.
                if (!binding.llStatusLeft.llStatus.isSelected) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.selectActiveDevice(true)
                }
                if (activity.deviceManager.hasBluetoothPermission()) {
                    if (!activity.leftAddress.isNullOrBlank()) {
                        // usesNewProtocol == true turns a null deviceProfile2 into false. This
                        // path checks permission but not whether Bluetooth is enabled.
                        activity.deviceManager.connectToDevice(
                            activity.leftAddress,
                            activity.deviceProfile2?.usesNewProtocol == true,
                            true
                        )
                    }
                } else {
                    activity.requestBluetoothPermissions()
                }
            }

            2 -> {
                // Reconnection is attempted only when the left offline label does not show the
                // device_offline text.
                if (binding.llStatusLeft.tvOffline.text != activity.getString(R.string.device_offline)) {
                    if (activity.deviceManager.hasBluetoothPermission()) {
                        if (DeviceViewModel.isBluetoothEnabled()) {
                            // ControlLeftConnectFailedAction is passed as the fourth argument for
                            // a failed connection to the left address.
                            activity.deviceManager.connectToDevice(
                                activity.leftAddress,
                                activity.deviceProfile2?.usesNewProtocol == true,
                                true,
                                ControlLeftConnectFailedAction(activity)
                            )
                        } else {
                            DeviceViewModel.requestEnableBluetooth(activity)
                        }
                    } else {
                        activity.requestBluetoothPermissions()
                    }
                }
            }

            else -> {
                // Mirrors kind 2 for the right side, using rightAddress and
                // ControlRightConnectFailedAction.
                if (binding.llStatusRight.tvOffline.text != activity.getString(R.string.device_offline)) {
                    if (activity.deviceManager.hasBluetoothPermission()) {
                        if (DeviceViewModel.isBluetoothEnabled()) {
                            activity.deviceManager.connectToDevice(
                                activity.rightAddress,
                                activity.deviceProfile2?.usesNewProtocol == true,
                                true,
                                ControlRightConnectFailedAction(
                                    activity
                                )
                            )
                        } else {
                            DeviceViewModel.requestEnableBluetooth(activity)
                        }
                    } else {
                        activity.requestBluetoothPermissions()
                    }
                }
            }
        }
    }
}
