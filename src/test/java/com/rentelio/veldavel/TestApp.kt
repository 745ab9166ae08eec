package com.rentelio.veldavel

import com.rentelio.veldavel.data.model.db.AppDatabase
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric keeps static state between tests of one sandbox, while each test gets a new file
 * system: the app's database singleton is closed and dropped after every test.
 */
object TestApp {
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    fun reset() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
