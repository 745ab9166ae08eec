/*
 * Handles taps on the DB6030 control screen, with one branch per fixed action id: close, gear up,
 * gear down, pause toggle, shutdown confirm, statistics, menu popup, reconnect, side selection and
 * light toggle. All state is read from and written to the activity: the selected side, the last
 * run status, the gear limits and several guard flags. Most branches that act set a guard flag
 * (gearBusy, hasPendingDismiss or shutdownPending) before doing their work. That flag blocks
 * repeat taps until something clears it. Branches that set gearBusy or hasPendingDismiss then
 * launch a follow-up coroutine on the activity's lifecycleScope.
 */
package app.control

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusDB6030
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import com.rentelio.veldavel.ui.activity.statistics.StatisticsActivity
import util.DensityUtils
import common.ToastUtils
import app.base.BaseActivity.Companion.performHapticOrVibrate
import app.veldavel.AlertDialogs
import kotlinx.coroutines.launch

/**
 * Each instance is bound to one actionId at construction. Ids 0 to 11 have their own branches, and
 * every other id falls through to the gear-down branch.
 */
class DB6030ClickListener(
    private val activity: DB6030ControlActivity,
    private val actionId: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            // Closes the screen at once, with no readiness check and no haptic feedback.
            0 -> {
                this.activity.finish()
                return
            }

            // Gear up for the selected side. If the device is not ready, the tap only gives haptic
            // feedback and nothing is sent.
            1 -> {
                if (this.activity.checkDeviceReady(true)) {
                    if (!this.activity.gearBusy) {
                        performHapticOrVibrate(this.activity, view)
                        this.activity.gearBusy = true
                        // The cap is 3 while the selected side's mode is 4, and maxGear otherwise.
                        // For example, with leftMode 4 and leftStrength 3 on side 1, a tap shows
                        // the max-gear toast instead of sending 4.
                        val maxStrength = when (this.activity.selectedSide) {
                            1 -> {
                                if (this.activity.runStatus?.leftMode == 4) {
                                    3
                                } else {
                                    this.activity.maxGear
                                }
                            }
                            2 -> {
                                if (this.activity.runStatus?.rightMode == 4) {
                                    3
                                } else {
                                    this.activity.maxGear
                                }
                            }
                            else -> this.activity.maxGear
                        }

                        val status = this.activity.runStatus
                        // With no status yet, a default status is stored and the strength is taken
                        // as 1, so the first tap sends 2 when the cap is above 1. A side other
                        // than 1 or 2 also falls back to 1.
                        val currentStrength = if (status == null) {
                            this.activity.runStatus = DeviceRunStatusDB6030(0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, null)
                            1
                        } else {
                            when (this.activity.selectedSide) {
                                1 -> status.leftStrength
                                2 -> status.rightStrength
                                else -> null
                            } ?: 1
                        }

                        if (currentStrength < maxStrength) {
                            // Mode 4 addresses the left side and 7 the right; any other side value
                            // also uses 4.
                            val mode = when (this.activity.selectedSide) {
                                1 -> 4
                                2 -> 7
                                else -> 4
                            }
                            this.activity.sendGearCommand(currentStrength + 1, mode)
                        } else {
                            ToastUtils.showToast(this.activity.getString(R.string.max_gear_tip))
                        }

                        // Launched whether or not a command was sent, so it also runs when the tap
                        // hits the cap.
                        this.activity.lifecycleScope.launch {
                            db6030GearUpAfterDelay(this@DB6030ClickListener.activity)
                        }
                    }
                } else {
                    performHapticOrVibrate(this.activity, view)
                }
            }

            // Pause toggle. Haptic feedback comes before the readiness check. hasPendingDismiss is
            // shared with ids 4, 5, 6 and 11, so while it is set, each of those taps is ignored
            // too.
            2 -> {
                performHapticOrVibrate(this.activity, view)
                if (this.activity.checkDeviceReady(true) && !this.activity.hasPendingDismiss) {
                    this.activity.hasPendingDismiss = true
                    if (this.activity.runStatus != null) {
                        this.activity.stopBlink()
                        // A pause status of 1 sends 0, and any other value sends 1. The second
                        // argument is 2 for the left side and 5 for the right. Any other side
                        // sends nothing, though stopBlink has already run.
                        this.activity.runStatus?.let { status ->
                            when (this.activity.selectedSide) {
                                1 -> {
                                    if (status.leftPauseStatus == 1) {
                                        this.activity.sendPauseState(0, 2, this.activity.deviceAddress)
                                    } else {
                                        this.activity.sendPauseState(1, 2, this.activity.deviceAddress)
                                    }
                                }
                                2 -> {
                                    if (status.rightPauseStatus == 1) {
                                        this.activity.sendPauseState(0, 5, this.activity.deviceAddress)
                                    } else {
                                        this.activity.sendPauseState(1, 5, this.activity.deviceAddress)
                                    }
                                }
                            }
                        }
                    }
                    // Launched even when runStatus is null and no pause command went out.
                    this.activity.lifecycleScope.launch {
                        stopAfterDelay(this@DB6030ClickListener.activity)
                    }
                }
            }

            // Shutdown asks for confirmation first. shutdownPending blocks a second dialog, and
            // the dialog is kept in shutdownDialog so other code can reach it.
            3 -> {
                performHapticOrVibrate(this.activity, view)
                if (this.activity.checkDeviceReady(true) && !this.activity.shutdownPending) {
                    this.activity.shutdownPending = true
                    val message = this.activity.getString(R.string.act_control_shutdown_tip)
                    this.activity.shutdownDialog = AlertDialogs.showDeleteDialog(
                        context = this.activity,
                        message = message,
                        isDelete = false,
                        positiveAction = DB6030AlertDismissAction(this.activity),
                        cancelable = DB6030ShutdownDismissAction(this.activity)
                    )
                }
            }

            // Opens statistics without a readiness check. isStarted is set only after
            // startActivity has been called.
            4 -> {
                if (!this.activity.hasPendingDismiss) {
                    this.activity.hasPendingDismiss = true
                    performHapticOrVibrate(this.activity, view)

                    // 统计信息
                    val intent = Intent(this.activity, StatisticsActivity::class.java)
                    this.activity.startActivity(intent)
                    this.activity.isStarted = true

                    this.activity.lifecycleScope.launch {
                        clickDebounce(this@DB6030ClickListener.activity)
                    }
                }
            }

            5 -> {
                if (!this.activity.hasPendingDismiss) {
                    this.activity.hasPendingDismiss = true
                    performHapticOrVibrate(this.activity, view)

                    // Sizes are given in dp and converted to px so they stay the same across
                    // densities. The negative vertical offset moves the drop-down 10 dp up, toward
                    // the anchor.
                    val popupWidth = DensityUtils.dpToPx(260f)
                    val verticalOffset = -DensityUtils.dpToPx(10f)

                    // The popup is made on its first use (menuPopup is lazy); the debounce
                    // coroutine runs after it.
                    this.activity.menuPopup.width = popupWidth
                    this.activity.menuPopup.showAsDropDown(
                        this.activity.binding?.anchorView,
                        0,
                        verticalOffset
                    )

                    this.activity.lifecycleScope.launch {
                        clickDelayJob(this@DB6030ClickListener.activity)
                    }
                }
            }

            // Reconnect. It checks the permission first, then whether Bluetooth is on, and
            // connects only when both pass. Otherwise it either shows the Bluetooth-off dialog or
            // requests permissions.
            6 -> {
                if (!this.activity.hasPendingDismiss) {
                    this.activity.hasPendingDismiss = true
                    // 检查蓝牙权限
                    if (this.activity.deviceViewModel.hasBluetoothPermission()) {
                        // 检查蓝牙是否开启
                        if (DeviceViewModel.isBluetoothEnabled()) {
                            // Clears awaitingRecordSheet and shows the connecting text before
                            // connectIfNeeded runs.
                            this.activity.awaitingRecordSheet = false
                            activity.binding?.statusText?.text = activity.getString(R.string.device_connecting)
                            this.activity.connectIfNeeded()
                        } else {
                            // 弹出开启蓝牙的确认窗口
                            this.activity.showBluetoothOffDialog()
                        }
                    } else {
                        // 请求蓝牙权限
                        this.activity.requestBluetoothPermissions()
                    }

                    // Launched on every path, including the permission-request and Bluetooth-off
                    // paths.
                    this.activity.lifecycleScope.launch {
                        db6030ConnectAfterDelay(this@DB6030ClickListener.activity)
                    }
                }
            }

            // Ids 7 and 9 both select side 1, and ids 8 and 10 select side 2. Tapping the side
            // that is already selected does nothing and gives no haptic feedback.
            7 -> {
                if (this.activity.selectedSide != 1) {
                    performHapticOrVibrate(this.activity, view)
                    this.activity.selectSide(1)
                }
            }

            8 -> {
                if (this.activity.selectedSide != 2) {
                    performHapticOrVibrate(this.activity, view)
                    this.activity.selectSide(2)
                }
            }

            9 -> {
                if (this.activity.selectedSide != 1) {
                    performHapticOrVibrate(this.activity, view)
                    this.activity.selectSide(1)
                }
            }

            10 -> {
                if (this.activity.selectedSide != 2) {
                    performHapticOrVibrate(this.activity, view)
                    this.activity.selectSide(2)
                }
            }

            // Light toggle. A light value of 1 sends 2, and any other positive value sends 1. With
            // a light value of 0 or no status, nothing is sent and there is no haptic feedback.
            11 -> {
                if (this.activity.checkDeviceReady(true)) {
                    if (!this.activity.hasPendingDismiss) {
                        this.activity.hasPendingDismiss = true
                        // While lightSwitching is set, the send is skipped, but the flag and the
                        // reset task still apply.
                        if (!this.activity.lightSwitching) {
                            val light = this.activity.runStatus?.light ?: 0
                            if (light > 0) {
                                performHapticOrVibrate(this.activity, view)
                                if (light == 1) {
                                    this.activity.sendLight(2, this.activity.deviceAddress)
                                } else {
                                    this.activity.sendLight(1, this.activity.deviceAddress)
                                }
                            }
                        }
                        this.activity.lifecycleScope.launch {
                            DB6030ClickResetTask(this@DB6030ClickListener.activity).run()
                        }
                    }
                } else {
                    performHapticOrVibrate(this.activity, view)
                }
                // Reset on every tap of this branch, including not-ready taps, so a set
                // lightSwitching suppresses at most one tap.
                this.activity.lightSwitching = false
            }

            else -> {
                // Gear down mirrors gear up but has no mode-4 cap; the lower bound is minGear. For
                // example, with strength 2 and minGear 1, the tap sends 1; with strength 1, it
                // shows the min-gear toast.
                if (this.activity.checkDeviceReady(true)) {
                    if (!this.activity.gearBusy) {
                        performHapticOrVibrate(this.activity, view)
                        this.activity.gearBusy = true
                        val status = this.activity.runStatus
                        val currentStrength = if (status == null) {
                            this.activity.runStatus = DeviceRunStatusDB6030(0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, null)
                            1
                        } else {
                            when (this.activity.selectedSide) {
                                1 -> status.leftStrength
                                2 -> status.rightStrength
                                else -> null
                            } ?: 1
                        }

                        if (currentStrength > this.activity.minGear) {
                            val mode = when (this.activity.selectedSide) {
                                1 -> 4
                                2 -> 7
                                else -> 4
                            }
                            this.activity.sendGearCommand(currentStrength - 1, mode)
                        } else {
                            ToastUtils.showToast(this.activity.getString(R.string.min_gear_tip))
                        }

                        this.activity.lifecycleScope.launch {
                            db6030GearDownAfterDelay(this@DB6030ClickListener.activity)
                        }
                    }
                } else {
                    performHapticOrVibrate(this.activity, view)
                }
            }
        }
    }
}
