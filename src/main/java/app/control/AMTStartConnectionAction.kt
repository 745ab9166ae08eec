package app.control

import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.launch

public class AMTStartConnectionAction(private val activity: AMTControlActivity) : kotlin.jvm.functions.Function1<androidx.appcompat.app.AlertDialog, Unit> {
    /**
     * The dialog closes first, and the start is marked as user requested before the packet goes
     * out.
     */
    override public fun invoke(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.dismiss()
        activity.userRequestedStart = true
        val addr = activity.deviceAddress
        // Payload is the next sequence number followed by the bytes 1 and 0.
        val payload = byteArrayOf(
            activity.deviceManager.nextSequenceNumber(),
            1,
            0
        )
        val packet = BluetoothLeService.buildPacket(4, payload)
        activity.deviceManager.sendPacket(addr, packet, false)
        // Two separate coroutines on the lifecycle scope, cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            amtShutdownJob(activity)
        }
        activity.lifecycleScope.launch {
            amtShutdownRetryJob(activity)
        }
    }
}
