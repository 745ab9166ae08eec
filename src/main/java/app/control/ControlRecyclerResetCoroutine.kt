package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

/**
 * 点击锁重置协程。
 *
 * 延迟 500ms 后将 clickLocked 重置为 false。
 */
internal suspend fun controlRecyclerResetCoroutine(activity: ControlActivity) {
    delay(500L)
    // Until this runs, item taps are ignored. It pairs with the lock set in the click handler.
    activity.isClickLocked = false
}
