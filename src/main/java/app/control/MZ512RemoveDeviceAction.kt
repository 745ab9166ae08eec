/*
 * Acts as the confirm callback for a delete-device dialog: it closes the dialog, deletes the
 * device through the Bluetooth manager, then resets whichever side panel held the device's address
 * and drops that address from the run-status and duration maps. It implements the function type
 * over the dialog, so it can be passed as a lambda. The panel work needs a non-null binding, but
 * the two refresh calls at the end run either way.
 */
package app.control

import android.view.View
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

/**
 * 删除设备弹窗的确认回调：关闭弹窗、删除设备，重置对应一侧的 UI 并清除 runStatus/duration。
 */
internal class MZ512RemoveDeviceAction(
    private val activity: MZ512ControlActivity,
    private val device: VeldaVelDevice
) : (androidx.appcompat.app.AlertDialog) -> Unit {

    override fun invoke(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.dismiss()
        activity.bluetoothManager.deleteDevice(device)
        activity.binding?.run {
            val addr = device.macAddress
            val dMap = activity.durationMap
            val rMap = activity.runStatusMap
            // Left is tested first, and an address that matches neither side changes no panel or
            // map.
            when (addr) {
                activity.leftDeviceAddress -> {
                    leftItem.timeSecondsText.text = "00"
                    leftItem.timeMinutesText.text = "00"
                    leftItem.powerBox.visibility = View.INVISIBLE
                    leftItem.modeText.visibility = View.INVISIBLE
                    leftItem.connectingBox.visibility = View.INVISIBLE
                    leftItem.offlineBox.visibility = View.INVISIBLE
                    leftItem.helpIcon.visibility = View.INVISIBLE
                    activity.selectedAddress = activity.rightDeviceAddress
                    // The maps are keyed by the old address, so it is blanked only after both
                    // removals.
                    rMap.remove(activity.leftDeviceAddress)
                    dMap.remove(activity.leftDeviceAddress)
                    activity.leftDeviceAddress = ""
                }
                activity.rightDeviceAddress -> {
                    rightItem.timeSecondsText.text = "00"
                    rightItem.timeMinutesText.text = "00"
                    rightItem.powerBox.visibility = View.INVISIBLE
                    rightItem.modeText.visibility = View.INVISIBLE
                    rightItem.connectingBox.visibility = View.INVISIBLE
                    rightItem.offlineBox.visibility = View.INVISIBLE
                    rightItem.helpIcon.visibility = View.INVISIBLE
                    activity.selectedAddress = activity.leftDeviceAddress
                    rMap.remove(activity.rightDeviceAddress)
                    dMap.remove(activity.rightDeviceAddress)
                    activity.rightDeviceAddress = ""
                }
            }
        }
        activity.updateControlUI()
        activity.updateSideSelection()
    }
}
