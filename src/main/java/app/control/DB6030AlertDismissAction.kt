/*
 * Runs when the confirmation dialog is accepted. It closes the dialog, sets awaitingRecordSheet,
 * hides the primary and secondary views, and sends a packet to the device. The packet is built by
 * BluetoothLeService.buildPacket with code 4 and a three-byte payload: the next sequence number,
 * then 0x01, then 0x00.
 */
package app.control

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.launch

/**
 * 确认对话框后：隐藏视图、向设备发送指令 4，并启动后续协程。
 */
class DB6030AlertDismissAction(
    private val activity: DB6030ControlActivity
) : (AlertDialog) -> Unit {
    override fun invoke(alert: AlertDialog) {
        alert.dismiss()
        activity.awaitingRecordSheet = true
        val binding = activity.binding
        binding?.primaryView?.visibility = View.INVISIBLE
        binding?.secondaryView?.visibility = View.INVISIBLE
        val address = activity.deviceAddress
        val sequence = activity.deviceViewModel.nextSequenceNumber()
        val code: Byte = 4
        val bArr = ByteArray( 3).also {
            it[0] = sequence
            it[1] = 0x01
            it[2] = 0x00
        }
        val buildPacket = BluetoothLeService.buildPacket(code, bArr)
        // The packet is sent before either coroutine is launched.
        activity.deviceViewModel.sendPacket(address, buildPacket, false)
        // The two coroutines are launched separately, so neither waits for the other, and their
        // interleaving depends on where each one suspends.
        activity.lifecycleScope.launch {
            db6030ShutdownCoroutine(activity)
        }
        activity.lifecycleScope.launch {
            activity.shutdown()
        }
    }
}
