package app.veldavel

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** Whether the user has accepted the user agreement and privacy policy on the splash screen. */
class AgreementPrefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    val key = "agreement_accepted"

    fun accept() {
        // edit applies asynchronously by default, so the value may not be on disk yet when accept
        // returns.
        prefs.edit { putBoolean(key, true) }
    }
}
