/*
 * Suspends for 300 ms and then calls the activity's refreshDevices; because delay is cancellable,
 * cancelling the launching scope skips the refresh.
 */
package com.rentelio.veldavel.ui.activity.control

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟 300ms 后回调 Activity 刷新的协程体。
 */
internal class DelayedRefreshCoroutine(
    private val activity: MZ512ControlActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(300L)
        activity.refreshDevices()
    }
}
