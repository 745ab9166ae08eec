package com.rentelio.veldavel

import androidx.lifecycle.viewModelScope
import app.devicemgr.DeviceViewModelHolder
import com.rentelio.veldavel.data.model.db.AppDatabase
import com.rentelio.veldavel.mgr.AppLifecycleObserver
import com.rentelio.veldavel.mgr.BluetoothServiceManager
import com.rentelio.veldavel.mgr.DeviceViewModel
import kotlinx.coroutines.cancel
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric keeps static state between tests of one sandbox, while each test gets a new file
 * system: the app's database singleton is closed and dropped after every test, and so are the
 * app-wide DeviceViewModel and the Bluetooth service binding, which belong to that test's MyApp.
 */
object TestApp {
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    fun reset() {
        // The view model sits in the holder's private Lazy, reached by reflection.
        val lazy = DeviceViewModelHolder::class.java.getDeclaredField("deviceViewModelLazy")
            .apply { isAccessible = true }.get(DeviceViewModelHolder) as Lazy<*>
        // If the view model was never read in this test, there is nothing to cancel or put back.
        if (lazy.isInitialized()) {
            (lazy.value as DeviceViewModel).viewModelScope.cancel()
            // Back to the holder's own initializer: the next test's MyApp gets a new view model.
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
            // Kotlin's synchronized lazy drops its initializer once computed, so one is set again.
            // It reads MyApp.instance on first use, which is then the next test's app.
            lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
                .set(lazy, { DeviceViewModel(MyApp.instance) })
        }
        // Dropped so the next test's MyApp builds new ones.
        for (singleton in listOf(BluetoothServiceManager::class.java, AppLifecycleObserver::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Closed first, so the old test's database file is not left open.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
