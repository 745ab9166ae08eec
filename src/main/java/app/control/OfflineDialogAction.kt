/*
 * Runs when the offline dialog is confirmed. It dismisses the dialog, sets shutdownRequested and,
 * unless a cooldown is active, sends a type-4 packet to selectedAddress. The packet's payload is
 * the next sequence number followed by 1, 0 for a profile using the new protocol, or 0, 0
 * otherwise. It then marks the matching side offline in the home layout and removes it from
 * runStatusMap. After 800 ms, the activity finishes if runStatusMap is empty.
 */
package app.control

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import devices.DeviceProfile
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OfflineDialogAction(
	private val activity: ControlActivity
) : (AlertDialog) -> Unit {
	override fun invoke(dialog: AlertDialog) {
		dialog.dismiss()
		activity.shutdownRequested = true
		// Returning here skips the packet, the status update and the finish check, but
		// shutdownRequested has already been set.
		if (activity.inCooldown) {
			return
		}
		with(activity) {
			inCooldown = true
			val address = selectedAddress
			val profile: DeviceProfile? = deviceProfile2
			// A null deviceProfile2 counts as the old protocol and sends 0, 0.
			val leftOn = profile != null && profile.usesNewProtocol
			val deviceManager = deviceManager
			if (leftOn) {
				deviceManager.sendPacket(address, BluetoothLeService.buildPacket(4.toByte(), byteArrayOf(deviceManager.nextSequenceNumber(), 1, 0)), false)
			} else {
				deviceManager.sendPacket(address, BluetoothLeService.buildPacket(4.toByte(), byteArrayOf(deviceManager.nextSequenceNumber(), 0, 0)), false)
			}
			lifecycleScope.launch {
				delay(800L)
				inCooldown = false
			}
		}
		activity.binding?.let { homeBinding ->
			val address = activity.selectedAddress
			// An address that matches neither side leaves both the map and the views unchanged.
			val leftSide = address == activity.leftAddress
			val map = activity.runStatusMap
			if (leftSide) {
				map.remove(activity.leftAddress)
				val left = homeBinding.powerStatusLeft
				left.connectingBox.visibility = View.INVISIBLE
				left.modeText.visibility = View.INVISIBLE
				left.helpIcon.visibility = View.INVISIBLE
				left.offlineBox.visibility = View.VISIBLE
				left.offlineText.text = activity.getString(R.string.device_offline)
			} else if (address == activity.rightAddress) {
				map.remove(activity.rightAddress)
				val right = homeBinding.powerStatusRight
				right.connectingBox.visibility = View.INVISIBLE
				right.modeText.visibility = View.INVISIBLE
				right.helpIcon.visibility = View.INVISIBLE
				right.offlineBox.visibility = View.VISIBLE
				right.offlineText.text = activity.getString(R.string.device_offline)
			}
		}
		activity.lifecycleScope.launch {
			delay(800L)
			// For example, with both sides running, dropping the left side leaves one entry, so
			// the activity stays open.
			if (activity.runStatusMap.isEmpty()) {
				activity.finish()
			}
		}
	}
}
