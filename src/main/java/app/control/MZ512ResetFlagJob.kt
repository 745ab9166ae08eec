/*
 * Suspends 300 ms, then unlocks clicks by clearing the activity's isClickLocked flag.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity

suspend fun resetFlagJob(activity: MZ512ControlActivity) {
    kotlinx.coroutines.delay(300)
    activity.isClickLocked = false
}
