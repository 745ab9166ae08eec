/*
 * Clears DB6030ControlActivity's gearBusy after a 500 ms suspend; if the coroutine is cancelled
 * during the wait, the flag stays set.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.delay

/** 点击10 DB-6030专用：500ms后重置点击锁 */
internal suspend fun db6030GearDownAfterDelay(activity: DB6030ControlActivity) {
    delay(500L)
    activity.gearBusy = false
}
