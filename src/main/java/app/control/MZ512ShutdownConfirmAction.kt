/*
 * Acts on a confirming AlertDialog. It dismisses the dialog, sends a packet of type 4 to the
 * selected address, marks that side offline in the layout, and starts two jobs in lifecycleScope.
 * The hasPendingDismiss flag guards everything after the dismissal, so a repeated confirm sends
 * nothing more, and nothing here clears it.
 */
package app.control

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.launch

class MZ512ShutdownConfirmAction(@JvmField val activity: MZ512ControlActivity) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        // autoAdding is set even when the debounce flag blocks the rest.
        activity.autoAdding = true

        // 防抖：避免重复发送指令
        if (!activity.hasPendingDismiss) {
            activity.hasPendingDismiss = true

            val address = activity.selectedAddress

            // 1. 发送 0x04 指令
            val payload = byteArrayOf(activity.bluetoothManager.nextSequenceNumber(), 0x01, 0x00)
            val cmd = BluetoothLeService.buildPacket(4, payload)
            activity.bluetoothManager.sendPacket(address, cmd, useDoubleWrite = false)

            // 2. 后台挂起等待
            activity.lifecycleScope.launch { MZ512ShutdownJob(activity).execute() }

            // 3. 将当前选中一侧的设备显示为离线
            activity.binding?.let { b ->
                val current = activity.selectedAddress
                // A selected address that matches neither side leaves runStatusMap and the layout
                // unchanged; with no binding, the status entry is kept as well.
                if (current == activity.leftDeviceAddress) {
                    activity.runStatusMap.remove(activity.leftDeviceAddress)
                    b.leftItem.connectingBox.visibility = View.INVISIBLE
                    b.leftItem.modeText.visibility = View.INVISIBLE
                    b.leftItem.helpIcon.visibility = View.INVISIBLE
                    b.leftItem.offlineBox.visibility = View.VISIBLE
                    b.leftItem.offlineText.text = activity.getString(R.string.device_offline)
                } else if (current == activity.rightDeviceAddress) {
                    activity.runStatusMap.remove(activity.rightDeviceAddress)
                    b.rightItem.connectingBox.visibility = View.INVISIBLE
                    b.rightItem.modeText.visibility = View.INVISIBLE
                    b.rightItem.helpIcon.visibility = View.INVISIBLE
                    b.rightItem.offlineBox.visibility = View.VISIBLE
                    b.rightItem.offlineText.text = activity.getString(R.string.device_offline)
                }
            }

            activity.lifecycleScope.launch { MZ512ShutdownRetryJob(activity).execute() }
        }
    }
}
