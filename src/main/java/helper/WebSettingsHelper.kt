package helper

import android.os.Build
import android.webkit.WebSettings
import androidx.annotation.RequiresApi

/** WebView settings that exist from Android 8 (Oreo). */
object WebSettingsHelper {
    /** The app's own pages are loaded without a Safe Browsing lookup. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun applyOreoSettings(settings: WebSettings) {
        settings.safeBrowsingEnabled = false
    }
}
