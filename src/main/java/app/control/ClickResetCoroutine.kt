/*
 * Waits 500 ms, then clears the activity's levelBusy flag so level clicks work again.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

suspend fun clickResetCoroutine(activity: AMTControlActivity) {
    delay(500L)
    activity.levelBusy = false
}
