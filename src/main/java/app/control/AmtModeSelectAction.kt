/*
 * Handles a tap on a non-custom mode item by sending a type 4 packet carrying the item's command
 * to the device, then giving haptic feedback on the mode list. The activity's hasPendingDismiss
 * flag is set before sending and cleared 200 ms later in its lifecycle scope, so taps inside that
 * window send nothing but still get feedback.
 */
package app.control

import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AmtModeSelectAction(private val act: AMTControlActivity) : (ControlItem, Int) -> Unit {
    override fun invoke(item: ControlItem, pos: Int) {
        // Custom items are ignored entirely, with no packet and no feedback.
        if (!item.customItem) {
            if (act.checkDeviceReady(true) && !act.hasPendingDismiss) {
                act.hasPendingDismiss = true
                val rt = act.runStatus
                // Position mode 1 maps to 3, 2 to 5, and anything else to 7. A missing run status
                // counts as 3, which also gives 7; for example, positionMode 2 sends 5.
                val mode = if (rt != null) rt.positionMode else 3
                val pm = when (mode) {
                    1 -> 3
                    2 -> 5
                    else -> 7
                }
                val manager = act.deviceManager
                // The payload holds the next sequence number, the mapped position mode, then the
                // item's command byte.
                val payload = byteArrayOf(manager.nextSequenceNumber(), pm.toByte(), item.cmd.toByte())
                manager.sendPacket(
                    act.deviceAddress,
                    BluetoothLeService.buildPacket(4.toByte(), payload),
                    false
                )
                act.lifecycleScope.launch {
                    delay(200)
                    act.hasPendingDismiss = false
                }
            }
            act.binding?.rvMode?.let { act.performHapticOrVibrate(it) }
        }
    }
}
