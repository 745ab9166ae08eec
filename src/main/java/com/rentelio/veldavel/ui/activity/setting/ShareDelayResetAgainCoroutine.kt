/*
 * Suspends for one second, then clears hasPendingDismiss on the receiving ShareAppActivity.
 */
package com.rentelio.veldavel.ui.activity.setting

import kotlinx.coroutines.delay

suspend fun ShareAppActivity.resetPendingAfterDelayAgain() {
    delay(1000L)
    hasPendingDismiss = false
}
