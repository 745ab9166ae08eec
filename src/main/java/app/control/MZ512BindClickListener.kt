/*
 * Handles taps on the MZ512 control screen's bound views, and the constructor's index chooses the
 * action. Index 0 opens the menu popup under the title bar's right icon, 1 asks to swap the left
 * and right devices, 2 selects and connects the left side, 3 reconnects the left device, and any
 * other index reconnects the right device. Taps that open a popup or dialog set the activity's
 * hasPendingDismiss guard first, so taps made while it is true do nothing. Connections go through
 * the activity's bluetoothManager, which requests permission when it is missing.
 */
package app.control

import common.ToastUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.veldavel.AlertDialogs
import app.ui.binding.ActivityMz512controlBinding
import com.rentelio.veldavel.R
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import util.DensityUtils
import kotlinx.coroutines.launch

class MZ512BindClickListener(
    val activity: MZ512ControlActivity,
    val bind: ActivityMz512controlBinding,
    val index: Int,
) : View.OnClickListener {

    /**
     * This is the same listener with the binding given first, so callers may pass the arguments in
     * either order.
     */
    constructor(bind: ActivityMz512controlBinding, activity: MZ512ControlActivity, index: Int) :
        this(activity, bind, index)

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                // Guards against double taps: the popup opens only when no earlier tap is pending,
                // and this listener never clears the flag itself.
                if (!activity.hasPendingDismiss) {
                    activity.hasPendingDismiss = true

                    // The popup is 260 dp wide, and the negative y offset lifts the drop-down 20
                    // dp above its default spot below the anchor.
                    val width = DensityUtils.dpToPx(260f)
                    val yOffset = -DensityUtils.dpToPx(20f)

                    // When menuPopup.value is null, both popup calls are skipped, but the flag is
                    // still set and the coroutine still launches.
                    activity.menuPopup.value?.setWidth(width)
                    activity.menuPopup.value?.showAsDropDown(
                        bind.titleBar.rightIcon,
                        0,
                        yOffset
                    )

                    activity.lifecycleScope.launch { MZ512ClickResetTask(activity).run() }
                }
            }
            1 -> {
                // Swapping needs at least one bound device. If both addresses are null or empty,
                // only a toast is shown and the guard flag is left untouched.
                if (activity.leftDeviceAddress.isNullOrEmpty() &&
                    activity.rightDeviceAddress.isNullOrEmpty()
                ) {
                    ToastUtils.showToast(activity.getString(R.string.no_device))
                } else {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        activity.currentDialog = AlertDialogs.showDeleteDialog(
                            activity,
                            activity.getString(R.string.act_control_switch_tip),
                            false,
                            MZ512SwapDevicesAction(activity, bind)
                        )
                        activity.lifecycleScope.launch { mz512SwapAfterDelay(activity) }
                    }
                }
            }
            2 -> {
                // Haptic feedback and the side switch happen only when the left item is not
                // already selected, but the connect attempt below runs on every tap.
                if (!bind.leftItem.root.isSelected) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.switchSide(true)
                }
                if (activity.bluetoothManager.hasBluetoothPermission()) {
                    if (!activity.leftDeviceAddress.isNullOrEmpty()) {
                        // This connects only when a left address exists, and a null modelInfo
                        // counts as usesNewProtocol false.
                        activity.bluetoothManager.connectToDevice(
                            activity.leftDeviceAddress,
                            activity.modelInfo?.usesNewProtocol ?: false,
                            true
                        )
                    }
                } else {
                    activity.requestBluetoothPermissions()
                }
            }
            3 -> {
                // The reconnect runs only while the left offline text differs from the
                // device_offline string; otherwise the tap does nothing. If permission is granted
                // but Bluetooth is off, the reconnect dialog is shown instead, and a failed
                // connect goes to MZ512LeftConnectFailedAction.
                if (bind.leftItem.offlineText.text != activity.getString(R.string.device_offline)) {
                    if (activity.bluetoothManager.hasBluetoothPermission()) {
                        if (DeviceViewModel.isBluetoothEnabled()) {
                            activity.bluetoothManager.connectToDevice(
                                activity.leftDeviceAddress,
                                activity.modelInfo?.usesNewProtocol ?: false,
                                true,
                                MZ512LeftConnectFailedAction(activity)
                            )
                        } else {
                            activity.showReconnectDialog()
                        }
                    } else {
                        activity.requestBluetoothPermissions()
                    }
                }
            }
            else -> {
                // This mirrors case 3 for the right device, with the same text check, the same
                // permission and Bluetooth-enabled order, and MZ512RightConnectFailedAction as the
                // failure callback.
                if (bind.rightItem.offlineText.text != activity.getString(R.string.device_offline)) {
                    if (activity.bluetoothManager.hasBluetoothPermission()) {
                        if (DeviceViewModel.isBluetoothEnabled()) {
                            activity.bluetoothManager.connectToDevice(
                                activity.rightDeviceAddress,
                                activity.modelInfo?.usesNewProtocol ?: false,
                                true,
                                MZ512RightConnectFailedAction(activity)
                            )
                        } else {
                            activity.showReconnectDialog()
                        }
                    } else {
                        activity.requestBluetoothPermissions()
                    }
                }
            }
        }
    }
}
