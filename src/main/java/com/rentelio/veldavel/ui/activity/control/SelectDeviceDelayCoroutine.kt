/*
 * Suspends for 300 milliseconds without blocking, then calls refreshDeviceConnections on this
 * ControlActivity.
 */
package com.rentelio.veldavel.ui.activity.control

import kotlinx.coroutines.delay

suspend fun ControlActivity.selectDeviceDelay() {
    delay(300)
    refreshDeviceConnections()
}
