package app.veldavel

import android.content.Context
import app.AppContext

/**
 * The backend's base address (update API and h5 pages): the "backend_url" value in app_settings,
 * else the address the app was built with. Runs and tests point it at a local stand-in.
 */
object BackendSettings {
    const val DEFAULT_BASE_URL = "http://203.0.113.10:3000"
    const val KEY = "backend_url"

    /**
     * Read on every access, so a changed backend_url applies to the next request without a
     * restart.
     */
    val baseUrl: String
        get() = AppContext.get().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString(KEY, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
}
