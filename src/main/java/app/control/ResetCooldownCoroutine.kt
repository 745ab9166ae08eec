/*
 * Waits 800 ms, then clears the activity's buttonBusy flag; it must be called from a coroutine.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

class ResetCooldownCoroutine(
	private val activity: AMTControlActivity
) {
	public suspend fun resetCooldown() {
		delay(800L)
		activity.buttonBusy = false
	}
}
