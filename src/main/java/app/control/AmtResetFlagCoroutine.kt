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
