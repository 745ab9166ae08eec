/*
 * Confirms a shutdown from a dialog: it sends one packet to the activity's device, then starts a
 * shutdown job and a retry job in the activity's lifecycle scope.
 */
package app.control

import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.launch

public class AMTShutdownConfirmAction(private val activity: AMTControlActivity) : (androidx.appcompat.app.AlertDialog) -> Unit {
    /**
     * The dialog closes first, and the screen is marked as stopping before the packet goes
     * out.
     */
    override public fun invoke(dialog: androidx.appcompat.app.AlertDialog) {
        dialog.dismiss()
        activity.stopping = true
        val addr = activity.deviceAddress
        // The payload's first byte is a new sequence number from the device manager, followed by
        // the fixed bytes 1 and 0.
        val payload = byteArrayOf(
            activity.deviceManager.nextSequenceNumber(),
            1,
            0
        )
        val packet = BluetoothLeService.buildPacket(4, payload)
        activity.deviceManager.sendPacket(addr, packet, false)
        // Both jobs run as separate coroutines and end when the lifecycle scope is cancelled.
        activity.lifecycleScope.launch {
            AMTShutdownJob(activity).execute()
        }
        activity.lifecycleScope.launch {
            AMTShutdownRetryJob(activity).execute()
        }
    }
}
