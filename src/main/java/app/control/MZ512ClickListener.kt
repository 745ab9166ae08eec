/*
 * Handles taps on the MZ512 control screen's buttons, and the index chooses the action: exit, gear
 * down or up, shutdown, the light, touch vibration or long vibration toggle, switching to the
 * right side, or the connect-help dialog. Device commands first pass
 * activity.checkDeviceReady(true), and if that fails the tap only gives haptic feedback. A command
 * then sets hasPendingDismiss so that taps are ignored while it stays true. It reads or updates
 * the runStatusMap entry for selectedAddress before sending through bluetoothManager, and it
 * launches a delayed task on the lifecycle scope.
 */
package app.control

import common.ToastUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.veldavel.AlertDialogs
import app.veldavel.ConnectHelpDialog
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusMZ512
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.launch

class MZ512ClickListener(val activity: MZ512ControlActivity, val index: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {  // 退出
                activity.finish()
            }

            1 -> {  // 档位减小
                if (activity.checkDeviceReady(true)) {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        // If the selected address has no stored status, a default
                        // DeviceRunStatusMZ512(0, 0, 1) is put into the map and the current
                        // strength is taken as 1; otherwise the stored strength is used.
                        var currentStrength = if (activity.runStatusMap[activity.selectedAddress] == null) {
                            // 无运行状态时先放入默认状态
                            activity.runStatusMap[activity.selectedAddress] = DeviceRunStatusMZ512(0, 0, 1)
                            1
                        } else {
                            activity.runStatusMap[activity.selectedAddress]?.strength ?: 1
                        }
                        // At the minimum gear only a toast is shown. For example, strength 3 with
                        // minGear 1 stores 2 in the status and sends gear 2, while strength 1 with
                        // minGear 1 shows min_gear_tip.
                        if (currentStrength != activity.minGear) {
                            activity.runStatusMap[activity.selectedAddress]?.apply {
                                // The stored strength is updated before sendGear, so the status
                                // already holds the new gear when it is sent.
                                activity.forceStatusRefresh = true
                                strength = currentStrength - 1
                                activity.sendGear(currentStrength - 1)
                            }
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.min_gear_tip))
                        }
                        // This task is launched whether or not the gear changed, so the min-gear
                        // case also goes through the delayed task.
                        activity.lifecycleScope.launch { MZ512DelayResetTask(activity).run() }
                    }
                } else {
                    // When the device is not ready, the tap gives haptic feedback only, with no
                    // command and no change to the guard flag.
                    BaseActivity.performHapticOrVibrate(activity, view)
                }
            }

            2 -> {  // 关机
                // Unlike the other commands, haptic feedback comes before the readiness check
                // here, so it fires on every tap.
                BaseActivity.performHapticOrVibrate(activity, view)
                // shutdownDialogShown stops a second dialog from opening until the flag is reset;
                // ControlActivityFlagReset in this package sets it back to false.
                if (activity.checkDeviceReady(true) && !activity.shutdownDialogShown) {
                    activity.shutdownDialogShown = true
                    // The label is left only when selectedAddress equals leftDeviceAddress. Any
                    // other value gives right, including a null selection when the left address is
                    // non-null.
                    val side = activity.getString(
                        if (activity.selectedAddress == activity.leftDeviceAddress)
                            R.string.left_lowercase
                        else
                            R.string.right_lowercase
                    )
                    val message = activity.getString(R.string.act_control_shutdown_device_tip, side)
                    activity.currentDialog = AlertDialogs.showDeleteDialog(
                        activity,
                        message,
                        false,
                        MZ512ShutdownConfirmAction(activity),
                        MZ512ClearFlagAction(activity)
                    )
                }
            }

            3 -> {  // 灯控
                if (activity.checkDeviceReady(true)) {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        // If the selected address has no stored status, no command is sent, but
                        // the guard is still set and the delayed task still launched.
                        activity.runStatusMap[activity.selectedAddress]?.apply {
                            // A light value of 1 becomes 0, and 0 or any other value becomes 1.
                            val toggled = if (light == 1) 0 else 1
                            val address = activity.selectedAddress
                            val manager = activity.bluetoothManager
                            // The payload is the next sequence number, the byte 6 and the toggled
                            // value, wrapped by BluetoothLeService.buildPacket with 4 as its first
                            // argument.
                            val data = byteArrayOf(manager.nextSequenceNumber(), 6, toggled.toByte())
                            // The stored light value is not changed here; only the command is
                            // sent.
                            manager.sendPacket(address, BluetoothLeService.buildPacket(4, data), false)
                        }
                        activity.lifecycleScope.launch { MZ512DelayResetTask(activity).run() }
                    }
                } else {
                    BaseActivity.performHapticOrVibrate(activity, view)
                }
            }

            4 -> {  // 触摸振动
                if (activity.checkDeviceReady(true)) {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        activity.runStatusMap[activity.selectedAddress]?.apply {
                            // This follows the light toggle's pattern but reads touchVibration and
                            // sends 8 as the second payload byte.
                            val toggled = if (touchVibration == 1) 0 else 1
                            val address = activity.selectedAddress
                            val manager = activity.bluetoothManager
                            val data = byteArrayOf(manager.nextSequenceNumber(), 8, toggled.toByte())
                            manager.sendPacket(address, BluetoothLeService.buildPacket(4, data), false)
                        }
                        activity.lifecycleScope.launch { MZ512DelayResetTask(activity).run() }
                    }
                } else {
                    BaseActivity.performHapticOrVibrate(activity, view)
                }
            }

            5 -> {  // 长震动
                if (activity.checkDeviceReady(true)) {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        activity.runStatusMap[activity.selectedAddress]?.apply {
                            // This is the same pattern again, reading longVibration and sending 7
                            // as the second byte.
                            val toggled = if (longVibration == 1) 0 else 1
                            val address = activity.selectedAddress
                            val manager = activity.bluetoothManager
                            val data = byteArrayOf(manager.nextSequenceNumber(), 7, toggled.toByte())
                            manager.sendPacket(address, BluetoothLeService.buildPacket(4, data), false)
                        }
                        activity.lifecycleScope.launch { MZ512DelayResetTask(activity).run() }
                    }
                } else {
                    BaseActivity.performHapticOrVibrate(activity, view)
                }
            }

            6 -> {  // 右侧
                // Only an unselected right tab triggers haptic feedback and switchSide(false). The
                // connect attempt below runs on every tap, but it is skipped when
                // rightDeviceAddress is null or empty.
                if (!view.isSelected) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.switchSide(false)
                }
                if (activity.bluetoothManager.hasBluetoothPermission()) {
                    if (!activity.rightDeviceAddress.isNullOrEmpty()) {
                        activity.bluetoothManager.connectToDevice(
                            activity.rightDeviceAddress,
                            activity.modelInfo?.usesNewProtocol ?: false,
                            true
                        )
                    }
                } else {
                    activity.requestBluetoothPermissions()
                }
            }

            7 -> {  // 帮助
                // Indexes 7 and 8 both open the connect-help dialog and keep it in currentDialog,
                // with no readiness check or guard.
                activity.currentDialog = ConnectHelpDialog.showConnectHelpDialog(activity, false)
            }

            8 -> {  // 帮助
                activity.currentDialog = ConnectHelpDialog.showConnectHelpDialog(activity, false)
            }

            else -> {  // 档位增加
                // Every index not matched above is gear up, with the same default status as gear
                // down when none is stored. For example, strength 2 with maxGear 5 stores and
                // sends 3, while at maxGear only max_gear_tip is shown.
                if (activity.checkDeviceReady(true)) {
                    if (!activity.hasPendingDismiss) {
                        activity.hasPendingDismiss = true
                        BaseActivity.performHapticOrVibrate(activity, view)
                        var currentStrength = if (activity.runStatusMap[activity.selectedAddress] == null) {
                            // 无运行状态时先放入默认状态
                            activity.runStatusMap[activity.selectedAddress] = DeviceRunStatusMZ512(0, 0, 1)
                            1
                        } else {
                            activity.runStatusMap[activity.selectedAddress]?.strength ?: 1
                        }

                        if (currentStrength != activity.maxGear) {
                            activity.runStatusMap[activity.selectedAddress]?.apply {
                                activity.forceStatusRefresh = true
                                strength = currentStrength + 1
                                activity.sendGear(currentStrength + 1)
                            }
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.max_gear_tip))
                        }
                        // Gear up launches mz512GearUpAfterDelay instead of the
                        // MZ512DelayResetTask that the other commands use.
                        activity.lifecycleScope.launch { mz512GearUpAfterDelay(activity) }
                    }
                } else {
                    BaseActivity.performHapticOrVibrate(activity, view)
                }
            }
        }
    }
}
