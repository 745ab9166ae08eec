/*
 * Handles taps on the control screen. The action code fixed at construction picks one branch:
 * close, open the menu, step the gear down or up, confirm shutdown, start or stop, connect the
 * right device, or show connection help. The gear branches read the selected device's status from
 * runStatusMap, write the new strength back into it and send it with sendGear. Actions 1, 2, 4 and
 * the default branch share the activity's hasPendingDismiss flag, so while it is set a tap on any
 * of them is ignored, and each launches a coroutine in lifecycleScope afterwards.
 */
package app.control

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.veldavel.AlertDialogs
import app.veldavel.ConnectHelpDialog
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAE17
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import common.ToastUtils
import util.DensityUtils
import app.base.BaseActivity.Companion.performHapticOrVibrate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 控制页通用点击监听：菜单、加减档、开机、关机、连接右侧设备等。
 */
class ControlClickListener(
    @JvmField val activity: ControlActivity,
    @JvmField val action: Int
) : View.OnClickListener {
    /**
     * Any action code outside 0 to 7 falls to the else branch, which steps the gear up.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // 避免重复快速触发
                if (activity.hasPendingDismiss) return
                activity.hasPendingDismiss = true

                // The popup is fixed at 260 dp wide and shown under the title bar's right icon,
                // raised 20 dp by the negative offset.
                val menuWidth = DensityUtils.dpToPx(260f)
                val yOffset = -DensityUtils.dpToPx(20f)
                activity.menuPopup.width = menuWidth
                activity.menuPopup.showAsDropDown(activity.binding!!.titleBar.rightIcon, 0, yOffset)
                // 防多次触发
                activity.lifecycleScope.launch {
                    // For 600 ms after opening, further menu taps and taps handled by actions 2, 4
                    // and the default branch are ignored.
                    delay(600)
                    activity.hasPendingDismiss = false
                }
            }
            2 -> {
                // Without a connection the tap still vibrates, but neither the flag nor the gear
                // changes.
                if (!activity.ensureDeviceConnected(showTip = true)) {
                    activity.performHapticOrVibrate(view)
                    return
                }
                if (!activity.hasPendingDismiss) {
                    activity.hasPendingDismiss = true
                    activity.performHapticOrVibrate(view)

                    var gear = 1

                    // 1. 读取当前档位（缺失时先放入默认状态，档位按 1 处理）
                    val map = activity.runStatusMap
                    val key = activity.selectedAddress

                    if (map[key] == null) {
                        map[key] = DeviceRunStatusAE17(0, 0, 1)
                    } else {
                        val initStatus = map[key]
                        gear = initStatus?.strength ?: 1
                    }

                    // 2. minGear（Kium6862 在模式 4 下最小档位为 6）
                    val profile = activity.deviceProfile2
                    // This decides only whether to step down. At or below minGear the tip shows
                    // instead of sending.
                    val minGear = if (profile?.scanName == "Kium6862") {
                        val initStatus = map[key]
                        if (initStatus?.mode == 4) {
                            6
                        } else {
                            activity.minGear
                        }
                    } else {
                        activity.minGear
                    }

                    // Example: Kium6862 in mode 4 at gear 7 stores and sends 6; at gear 6 it only
                    // shows the minimum-gear tip and nothing is sent.
                    if (gear > minGear) {
                        val initStatus = map[key]
                        if (initStatus != null) {
                            // The status entry is updated before sending, so the stored strength
                            // already holds the new gear when the command goes out.
                            activity.forceStatusRefresh = true
                            gear -= 1
                            initStatus.strength = gear
                            activity.sendGear(gear)
                        }
                    } else {
                        // 提示最小档位
                        val minGearTip = activity.getString(R.string.min_gear_tip)
                        ToastUtils.showToast(minGearTip)
                    }

                    // This branch does not clear hasPendingDismiss itself, and the coroutine
                    // launched here runs whether or not a gear was sent.
                    activity.lifecycleScope.launch {
                        controlSecondClickAfterDelay(activity)
                    }
                }
            }
            3 -> {
                // The vibration comes before the connection check, so this button vibrates even
                // when no device is connected.
                activity.performHapticOrVibrate(view)
                if (!activity.ensureDeviceConnected(showTip = true)) return
                // While shutdownDialogShown is set, further taps open no second shutdown dialog.
                if (activity.shutdownDialogShown) return
                activity.shutdownDialogShown = true
                // 显示关机确认对话框
                val sideName = activity.getString(if (activity.selectedAddress == activity.leftAddress) R.string.left_lowercase else R.string.right_lowercase)
                val desc = activity.getString(R.string.act_control_shutdown_device_tip, sideName)
                // The dialog is kept in activeDialog; confirming runs OfflineDialogAction, and
                // ControlActivityFlagReset is passed as the cancelable handler.
                activity.activeDialog = AlertDialogs.showDeleteDialog(
                    context = activity,
                    message = desc,
                    isDelete = false,
                    positiveAction = OfflineDialogAction(activity),
                    cancelable = ControlActivityFlagReset(activity)
                )
            }
            4 -> {
                activity.performHapticOrVibrate(view)
                if (!activity.ensureDeviceConnected(showTip = true)) return
                if (activity.hasPendingDismiss) return
                activity.hasPendingDismiss = true
                // With no stored status nothing is sent, but the flag is still held for 600 ms and
                // all three coroutines below still start.
                val status = activity.runStatusMap[activity.selectedAddress]
                if (status != null) {
                    activity.stopBreathAnimation()
                    val powerState = status.powerState
                    // powerState == 1 时：双通道发送 0，否则发送 2；其余情况发送 1
                    if (powerState == 1) {
                        // A null profile counts as usesNewProtocol false, so powerState 1 then
                        // sends 2 rather than 0.
                        val isDual = activity.deviceProfile2?.usesNewProtocol ?: false
                        val flag = if (isDual) {
                            0
                        } else {
                            2
                        }
                        activity.sendGearForDevice(flag, activity.selectedAddress)
                    } else {
                        activity.sendGearForDevice(1, activity.selectedAddress)
                    }
                }
                // 防抖并解除防止快速多次操作
                activity.lifecycleScope.launch {
                    delay(600)
                    activity.hasPendingDismiss = false
                }
                activity.lifecycleScope.launch {
                    // 启动停止按钮延迟协程
                    stopDelayCoroutine(activity)
                }
                // The pump's new state is asked for once the command has gone out.
                activity.lifecycleScope.launch { ControlStartStopTask(activity).run() }
            }

            5 -> {
                // Switching to the right device happens only when its tab is not already selected;
                // the connect attempt below runs either way.
                if (!view.isSelected) {
                    activity.performHapticOrVibrate(view)
                    activity.selectActiveDevice(isLeft = false)
                }

                // 使用统一的权限检查和设备连接逻辑
                val deviceViewModel = activity.deviceManager
                if (deviceViewModel.hasBluetoothPermission()) {
                    // 右侧地址非空时尝试连接
                    if (!activity.rightAddress.isBlank()) {
                        // autoConnect follows the profile's usesNewProtocol and is false when no
                        // profile is set.
                        deviceViewModel.connectToDevice(
                            deviceAddress = activity.rightAddress,
                            autoConnect = activity.deviceProfile2?.usesNewProtocol ?: false,
                            cancelDelayRetry = true
                        )
                    }
                } else {
                    // Without Bluetooth permission no connection is attempted on this tap;
                    // permissions are requested instead.
                    activity.requestBluetoothPermissions()
                }
            }

            6 -> {
                activity.activeDialog = ConnectHelpDialog.showConnectHelpDialog(activity, dismissable = false)
            }

            7 -> {
                activity.activeDialog = ConnectHelpDialog.showConnectHelpDialog(activity, dismissable = false)
            }

            else -> {
                if (!activity.ensureDeviceConnected(showTip = true)) {
                    activity.performHapticOrVibrate(view)
                    return
                }
                if (!activity.hasPendingDismiss) {
                    // 防抖
                    activity.hasPendingDismiss = true
                    activity.performHapticOrVibrate(view)

                    // 计算当前档位（缺失时先放入默认状态，档位按 1 处理）
                    val map = activity.runStatusMap
                    val key = activity.selectedAddress
                    // Example: a missing entry stores the default status and yields gear 1; an
                    // entry with strength 3 yields gear 3.
                    var gear = if (map[key] == null) {
                        map[key] = DeviceRunStatusAE17(0, 0, 1)
                        1
                    } else {
                        (map[key]?.strength ?: 1)
                    }
                    // The step-up runs whenever gear differs from maxGear; with maxGear 5, gear 4
                    // is stored and sent as 5, while gear 5 shows the tip.
                    if (gear != activity.maxGear) {
                        map[key]?.let {
                            activity.forceStatusRefresh = true
                            gear += 1
                            it.strength = gear
                            activity.sendGear(gear)
                        }
                    } else {
                        // 提示最大档位
                        val maxGearTip = activity.getString(R.string.max_gear_tip)
                        ToastUtils.showToast(maxGearTip)
                    }

                    // As in the gear-down branch, the flag is left set here and the delayed
                    // coroutine runs after either outcome.
                    activity.lifecycleScope.launch {
                        controlClickAfterDelay(activity)
                    }
                }
            }
        }
    }
}
