/*
 * Suspends 300 ms, then on the main dispatcher calls ControlActivity.onSuctionFinished with the
 * activity and its selectedAddress as read at that moment.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class ShutdownRetryTask(
    private val activity: ControlActivity
) {
    suspend fun run() {
        delay(300)
        withContext(Dispatchers.Main) {
            ControlActivity.onSuctionFinished(activity, activity.selectedAddress)
        }
    }
}
