package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

/**
 * Resets the start/stop flag after a short delay
 */
public suspend fun stopDelayCoroutine(activity: ControlActivity) {
    // Clears startStopBusy after 400 ms; until then startStopBusy stays set.
    delay(400L)
    activity.startStopBusy = false
}
