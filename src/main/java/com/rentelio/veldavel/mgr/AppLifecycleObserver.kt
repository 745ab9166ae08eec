package com.rentelio.veldavel.mgr

import android.app.Application

/**
 * The app's lifetime hold on the Bluetooth service: the first DeviceViewModel obtains it, and it
 * binds BluetoothLeService, so scans and connections find the service ready.
 */
class AppLifecycleObserver private constructor(application: Application) {
    init {
        // Binding happens once, when the single instance is made; later getInstance calls bind
        // nothing.
        BluetoothServiceManager.getInstance(application).bind()
    }

    companion object {
        @Volatile
        private var instance: AppLifecycleObserver? = null

        /**
         * The volatile read skips the lock once the instance exists; the second check inside stops
         * a second bind.
         */
        fun getInstance(application: Application): AppLifecycleObserver =
            instance ?: synchronized(this) { instance ?: AppLifecycleObserver(application).also { instance = it } }
    }
}
