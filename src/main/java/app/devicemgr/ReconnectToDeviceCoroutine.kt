/*
 * Reconnects to a device after a one-second pause, passing the caller's flags to connectToDevice
 * and running onComplete when connecting starts.
 */
package app.devicemgr

import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.delay

/**
 * Waits one second, then connects to the device again.
 */
suspend fun reconnectToDeviceCoroutine(viewModel: DeviceViewModel, deviceAddress: String, autoConnect: Boolean, cancelDelayRetry: Boolean, onComplete: () -> Unit) {
    // Cancelling the calling coroutine during this wait skips the reconnect.
    delay(1000)
    viewModel.connectToDevice(
        deviceAddress = deviceAddress,
        autoConnect = autoConnect,
        cancelDelayRetry = cancelDelayRetry,
        onStartConnected = onComplete
    )
}
