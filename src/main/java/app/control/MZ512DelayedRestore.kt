/*
 * The addresses are read from the activity when the wait ends, not when the coroutine starts, so
 * they reflect any swap made during those 200 ms.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.delay
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity.Companion.sendCommand

/**
 * 交换设备方向后延迟恢复挡位强度的协程。
 *
 * 延迟 200ms 后，按交换前缓存的挡位和强度值，
 * 对交换后的左右设备分别调用 sendCommand（值为 -1 时跳过）。
 */
internal suspend fun mz512DelayedRestore(
    leftMode: Int,
    leftStrength: Int,
    activity: MZ512ControlActivity,
    rightMode: Int,
    rightStrength: Int
) {
    delay(200L)
    // Each side needs both values above -1. A missing status yields -1 for both, so that side is
    // skipped, and mode 2 with strength -1 is skipped as well.
    if (leftMode > -1 && leftStrength > -1)
        sendCommand(activity, leftMode, leftStrength, activity.leftDeviceAddress)
    if (rightMode > -1 && rightStrength > -1)
        sendCommand(activity, rightMode, rightStrength, activity.rightDeviceAddress)
}
