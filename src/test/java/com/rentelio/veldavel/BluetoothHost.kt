package com.rentelio.veldavel

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Bluetooth on, with the permissions that scanning and connecting need. */
fun bluetoothOn() {
    shadowOf(TestApp.app).grantPermissions(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
    )
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
}

/** Runs the paused main looper [ms] ahead. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits (up to about 10 s, for loaded machines) for background work to reach the main thread. */
fun waitFor(condition: () -> Boolean) {
    // 1000 rounds of a 10 ms real sleep give about 10 s of wall time, since background threads
    // don't follow the paused looper's clock.
    repeat(1000) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}
