/*
 * Clears the activity's hasPendingDismiss flag after 500 ms, writing it on the calling coroutine's
 * dispatcher with no switch to main.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

/**
 * initRecyclerView 中使用：500ms 延迟后清除 hasPendingDismiss 标志。
 */
internal class ControlRecyclerDelayJob(private val activity: ControlActivity) {

    suspend fun execute() {
        delay(500)
        activity.hasPendingDismiss = false
    }
}
