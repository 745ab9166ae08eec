/*
 * After suspending for 200 ms, clears hasPendingDismiss on the DB6030 activity, writing it on
 * whichever dispatcher runs the coroutine.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay

internal class DB6030ClickResetTask(
    private val activity: DB6030ControlActivity
) {
    suspend fun run() {
        delay(200)
        activity.hasPendingDismiss = false
    }
}
