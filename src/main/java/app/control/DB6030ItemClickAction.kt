/*
 * Handles a tap on a DB6030 control item: for non-custom items it sends a three-byte command
 * through the device view model, then refreshes the control UI. hasPendingDismiss is set before
 * sending and cleared 200 ms later in the activity's lifecycle scope, so taps inside that window
 * send nothing.
 */
package app.control

import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DB6030ItemClickAction(
    private val activity: DB6030ControlActivity
) : (ControlItem, Int) -> Unit {
    override fun invoke(item: ControlItem, index: Int) {
        if (!item.customItem) {
            if (activity.checkDeviceReady(true) && !activity.hasPendingDismiss) {
                activity.hasPendingDismiss = true
                // Side 2 maps to device index 6; side 1 or any other value keeps 3.
                var deviceIndex = 3
                val currentMode = activity.selectedSide
                if (currentMode == 1) {
                    deviceIndex = 3
                } else if (currentMode == 2) {
                    deviceIndex = 6
                }
                // Payload bytes are the next sequence number, the device index, then the item's
                // cmd truncated to a byte.
                val payload = ByteArray(3)
                val deviceManager = activity.deviceViewModel
                payload[0] = deviceManager.nextSequenceNumber()
                payload[1] = deviceIndex.toByte()
                payload[2] = item.cmd.toByte()
                val address = activity.deviceAddress
                val packet =
                    BluetoothLeService.buildPacket(4.toByte(), payload)
                deviceManager.sendPacket(address, packet, false)
                activity.lifecycleScope.launch {
                    delay(200)
                    activity.hasPendingDismiss = false
                }
            }
            // Runs for every non-custom item, even when the device check or the pending flag
            // skipped the send.
            activity.updateControlUI()
        }
    }
}
