/*
 * Clears hasPendingDismiss after 200 ms on the calling dispatcher; if the coroutine is cancelled
 * during the delay, the flag stays set.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

/**
 * initRecyclerView 中使用：200ms 后清除 hasPendingDismiss 标志。
 */
internal class ControlRecyclerResetJob(private val activity: ControlActivity) {

    suspend fun execute() {
        delay(200)
        activity.hasPendingDismiss = false
    }
}
