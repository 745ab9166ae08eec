package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

/**
 * 启动/停止操作后的点击锁重置协程。
 *
 * 延迟 500ms 后将 buttonBusy 重置为 false。
 */
internal suspend fun amtStartStopCoroutine(activity: AMTControlActivity) {
    delay(500L)
    // Until this runs, repeated start/stop taps are ignored.
    activity.buttonBusy = false
}
