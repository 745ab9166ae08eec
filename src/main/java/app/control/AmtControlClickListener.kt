/*
 * Handles taps on the control screen's buttons; the constructor's actionId picks which branch a
 * listener instance runs. Every branch works on state held by the AMTControlActivity: the busy
 * flags that block repeat taps, runStatus for the current power, position mode, mute and
 * strengths, and deviceManager for sending. A device command is a payload starting with
 * nextSequenceNumber(), wrapped by BluetoothLeService.buildPacket(4, ...) and sent to
 * deviceAddress. Most branches set a busy flag, act, then launch a follow-up coroutine on the
 * activity's lifecycleScope.
 */
package app.control

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.veldavel.AlertDialogs
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAov6863
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import com.rentelio.veldavel.ui.activity.statistics.StatisticsActivity
import common.showToast
import app.base.BaseActivity
import kotlinx.coroutines.launch
import util.DensityUtils

class AmtControlClickListener(
    val activity: AMTControlActivity,
    val actionId: Int
) : View.OnClickListener {

    /**
     * Any actionId outside 0 to 10 falls through to the last branch, which raises the gear.
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> activity.finish()
            1 -> {
                BaseActivity.performHapticOrVibrate(activity, view)
                // On a fault the click still gives feedback but sends nothing; the buttonBusy check
                // follows, so a fault never sets the flag.
                if (!activity.checkDeviceReady(true)) return
                if (activity.buttonBusy) return
                // buttonBusy is shared by ids 1, 3, 4, 5 and 9, so while one of them is pending the
                // others are ignored until the launched coroutine clears it.
                activity.buttonBusy = true
                // With no runStatus nothing is sent, yet buttonBusy stays set and the coroutine
                // below is still launched.
                if (activity.runStatus != null) {
                    activity.stopBreathAnimation()
                    // The third payload byte comes from powerState: a status of 1 sends 0 and any
                    // other value sends 1, so powerState 0 gives the bytes (seq, 2, 1).
                    val powerState = activity.runStatus?.powerState == 1
                    if (powerState) {
                        val manager = activity.deviceManager
                        val payload = byteArrayOf(manager.nextSequenceNumber(), 2, 0)
                        manager.sendPacket(activity.deviceAddress,
                            BluetoothLeService.buildPacket(4, payload), false)
                    } else {
                        val manager = activity.deviceManager
                        val payload = byteArrayOf(manager.nextSequenceNumber(), 2, 1)
                        manager.sendPacket(activity.deviceAddress,
                            BluetoothLeService.buildPacket(4, payload), false)
                    }
                }
                activity.lifecycleScope.launch { amtStartStopCoroutine(activity) }
            }
            2 -> {
                BaseActivity.performHapticOrVibrate(activity, view)
                if (!activity.checkDeviceReady(true)) return
                // While a dialog is already open, a second tap returns here after the first
                // feedback call, so only one confirm dialog is shown.
                if (activity.shutdownDialogShown) return
                // The feedback call runs twice on this path, once before the fault check and once
                // after the shutdownDialogShown guard.
                BaseActivity.performHapticOrVibrate(activity, view)
                activity.shutdownDialogShown = true
                val message = activity.getString(R.string.act_control_shutdown_tip)
                // The dialog is kept on the activity so it can be dismissed later; the confirm and
                // cancel actions are expected to reset shutdownDialogShown.
                activity.connectFailDialog = AlertDialogs.showDeleteDialog(
                    activity,
                    message,
                    false,
                    AMTShutdownConfirmAction(activity),
                    AMTShutdownDismissAction(activity)
                )
            }
            3 -> {
                // This branch makes no checkDeviceReady call, so it runs whatever that check would
                // return.
                if (activity.buttonBusy) return
                activity.buttonBusy = true
                BaseActivity.performHapticOrVibrate(activity, view)
                activity.startActivity(Intent(activity, StatisticsActivity::class.java))
                activity.isStarted = true
                activity.lifecycleScope.launch { amtStatisticsAfterDelay(activity) }
            }
            4 -> {
                if (activity.buttonBusy) return
                activity.buttonBusy = true
                BaseActivity.performHapticOrVibrate(activity, view)
                // The popup is 260 dp wide; the negative y offset moves it 10 dp up from the spot
                // just below menuAnchor.
                val width = DensityUtils.dpToPx(260f)
                val yOffset = -DensityUtils.dpToPx(10f)
                // A null menuPopup skips both the width and the show call, but buttonBusy is still
                // set and the coroutine still runs.
                val popupWindow = activity.menuPopup
                if (popupWindow != null) {
                    popupWindow.setWidth(width)
                }
                val popup = activity.menuPopup
                popup?.showAsDropDown(
                    activity.binding?.menuAnchor,
                    0,
                    yOffset
                )
                activity.lifecycleScope.launch { amtClickAfterDelay(activity) }
            }
            5 -> {
                if (activity.buttonBusy) return
                activity.buttonBusy = true
                // Permission is checked first, then whether Bluetooth is on; only when both pass
                // does a connection start, with stopping cleared and the status text set to the
                // connecting string.
                if (!activity.deviceManager.hasBluetoothPermission()) {
                    activity.requestBluetoothPermissions()
                } else if (DeviceViewModel.isBluetoothEnabled()) {
                    activity.stopping = false
                    activity.binding?.statusText?.text = activity.getString(R.string.device_connecting)
                    activity.connectDevice()
                } else {
                    activity.showBluetoothOffDialog()
                }
                // Launched in all three outcomes, including the permission request and the
                // Bluetooth-off dialog.
                activity.lifecycleScope.launch { amtSecondClickAfterDelay(activity) }
            }
            6 -> {
                // Ids 6, 7 and 8 send modes 1, 2 and 3; a tap on the mode already active does
                // nothing, not even feedback. A null status counts as mode 0, so any of the three
                // is sent.
                val status = activity.runStatus
                if (!((status?.positionMode ?: 0) == 1)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.sendPositionMode(1)
                }
            }
            7 -> {
                val status = activity.runStatus
                if (!((status?.positionMode ?: 0) == 2)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.sendPositionMode(2)
                }
            }
            8 -> {
                val status = activity.runStatus
                if (!((status?.positionMode ?: 0) == 3)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    activity.sendPositionMode(3)
                }
            }
            9 -> {
                BaseActivity.performHapticOrVibrate(activity, view)
                if (!activity.checkDeviceReady(true)) return
                if (activity.buttonBusy) return
                activity.buttonBusy = true
                val status = activity.runStatus
                // Mute is toggled from the last status: mute 0 sends 1, and any other value or a
                // null status sends 0.
                val newMute = if (status != null && status.mute == 0) 1 else 0
                val manager = activity.deviceManager
                val payload = byteArrayOf(
                    manager.nextSequenceNumber(),
                    10,
                    newMute.toByte()
                )
                val actionBlob = BluetoothLeService.buildPacket(4, payload)
                manager.sendPacket(activity.deviceAddress, actionBlob, false)
                activity.lifecycleScope.launch { ResetCooldownCoroutine(activity).resetCooldown() }
            }
            10 -> {
                // When the check fails the tap still gets feedback, but nothing is sent and
                // levelBusy is left untouched.
                if (!activity.checkDeviceReady(true)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    return
                }
                // levelBusy is separate from buttonBusy, so a gear change can be made while a
                // power, mute or menu action is pending.
                if (activity.levelBusy) return
                BaseActivity.performHapticOrVibrate(activity, view)
                activity.levelBusy = true
                // Left and right modes may go down to 0; the combined mode stops at 1 and shows a tip
                var minGear = 0
                val current = if (activity.runStatus == null) {
                    // With no status yet, a placeholder status is stored and the gear is taken as
                    // 1 with a floor of 1, so the tap only shows the minimum tip.
                    activity.runStatus = DeviceRunStatusAov6863(0, 0, 1, 0, 1, 0, 0)
                    minGear = 1
                    1
                } else {
                    when (activity.runStatus?.positionMode) {
                        1 -> activity.runStatus!!.leftStrength
                        2 -> activity.runStatus!!.rightStrength
                        else -> {
                            minGear = 1
                            activity.runStatus!!.strength
                        }
                    }
                }
                // Worked cases: left mode with leftStrength 3 sends 2; left mode with 0 sends
                // nothing and shows no tip; combined mode with strength 1 shows the tip only.
                if (current > minGear) {
                    activity.sendGear(current - 1)
                } else if (minGear == 1) {
                    val message = activity.getString(R.string.min_gear_tip)
                    message.showToast()
                }
                // Launched on every path past the levelBusy guard, including the ones that sent
                // nothing.
                activity.lifecycleScope.launch { amtGearDownAfterDelay(activity) }
            }
            else -> {
                if (!activity.checkDeviceReady(true)) {
                    BaseActivity.performHapticOrVibrate(activity, view)
                    return
                }
                if (activity.levelBusy) return
                BaseActivity.performHapticOrVibrate(activity, view)
                activity.levelBusy = true
                // Unlike the gear-down branch, no floor depends on the mode; only gearCount limits
                // the value.
                val current = if (activity.runStatus == null) {
                    activity.runStatus = DeviceRunStatusAov6863(0, 0, 1, 0, 1, 0, 0)
                    1
                } else {
                    when (activity.runStatus?.positionMode) {
                        1 -> activity.runStatus!!.leftStrength
                        2 -> activity.runStatus!!.rightStrength
                        else -> activity.runStatus!!.strength
                    }
                }
                // gearCount holds the top gear; at that value only the tip is shown. With no
                // status the gear starts from 1, so the first press sets 2.
                if (current == activity.gearCount) {
                    val message = activity.getString(R.string.max_gear_tip)
                    message.showToast()
                } else {
                    // Example: with gearCount 10 and combined-mode strength 9 this sends 10; a
                    // later tap shows the tip once runStatus holds 10.
                    activity.sendGear(current + 1)
                }
                activity.lifecycleScope.launch { clickResetCoroutine(activity) }
            }
        }
    }
}
