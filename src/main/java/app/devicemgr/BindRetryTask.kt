/*
 * Suspends the calling coroutine for 500 ms, then asks the manager to bind again.
 */
package app.devicemgr

import com.rentelio.veldavel.mgr.BluetoothServiceManager
import kotlinx.coroutines.delay

/** 重新尝试绑定任务。等待 500ms 后调用 bind()。 */
internal class BindRetryTask(private val manager: BluetoothServiceManager) {
    suspend fun run() {
        delay(500)
        manager.bind()
    }
}
