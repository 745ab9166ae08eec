package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

/** Lets the swap button ask again 500 ms after it was tapped. */
suspend fun switchTipJob(activity: ControlActivity) {
    // If the coroutine is cancelled during the delay, switching stays true.
    delay(500L)
    activity.switching = false
}
