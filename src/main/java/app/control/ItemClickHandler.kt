/*
 * Handles a tap on a control item for the given activity. A custom item opens CustomActivity
 * through customForResult, passing the device name and both addresses. Any other item sends a
 * type-4 packet to selectedAddress. Either action needs checkDeviceReady(true) and no active
 * cooldown, and it sets inCooldown for 800 ms to drop repeated taps. updateControlUI runs on every
 * call, even when the action was skipped.
 */
package app.control

import android.content.Intent
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ItemClickHandler(
	private val activity: MZ512ControlActivity
) : (ControlItem, Int) -> Unit {
	override fun invoke(item: ControlItem, adapterPosition: Int) {
		with(activity) {
			if (item.customItem) {
				if (checkDeviceReady(true) && !inCooldown) {
					inCooldown = true
					val intent = Intent(this, CustomActivity::class.java)
					intent.putExtra("deviceName", deviceName)
					intent.putExtra("leftDeviceAddress", leftDeviceAddress)
					intent.putExtra("rightDeviceAddress", rightDeviceAddress)
					customForResult.launch(intent)
					isStarted = true
					lifecycleScope.launch {
						delay(800L)
						inCooldown = false
					}
				}
				updateControlUI()
			} else {
				if (checkDeviceReady(true) && !inCooldown) {
					inCooldown = true
					val address = selectedAddress
					// The payload is the next sequence number, then 3, then cmd; toByte() keeps
					// only the low 8 bits of cmd.
					val bytes = byteArrayOf(
						bluetoothManager.nextSequenceNumber(),
						3,
						item.cmd.toByte()
					)
					val mManager = bluetoothManager
					val packet =
						BluetoothLeService.buildPacket(4.toByte(), bytes)
					mManager.sendPacket(address, packet, false)
					lifecycleScope.launch {
						delay(800L)
						inCooldown = false
					}
				}
				updateControlUI()
			}
		}
	}
}
