package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.delay

/**
 * The flag stays set for 300 ms before being cleared.
 */
suspend fun AMTControlActivity.resetAmtFlag() {
    delay(300)
    hasPendingDismiss = false
}

/**
 * 重置标志位
 */
suspend fun amtGearDownAfterDelay(activity: AMTControlActivity) {
    // 延时 0.5S
    delay(500)
    // Clears levelBusy 500 ms later, which allows the next send.
    activity.levelBusy = false
}
