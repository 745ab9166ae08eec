package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

/**
 * Clears buttonBusy 500 ms after the statistics shortcut, so a double tap opens one statistics
 * screen.
 */
suspend fun amtStatisticsAfterDelay(activity: AMTControlActivity) {
    delay(500L)
    activity.buttonBusy = false
}
