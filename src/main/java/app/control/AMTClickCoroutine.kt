/*
 * Suspends for 500 ms, then sets buttonBusy to false on the given AMTControlActivity.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

suspend fun amtClickAfterDelay(activity: AMTControlActivity) {
    delay(500L)
    activity.buttonBusy = false
}
