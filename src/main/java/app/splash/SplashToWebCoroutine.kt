package app.splash

import com.rentelio.veldavel.ui.activity.splash.SplashActivity
import kotlinx.coroutines.delay

// Clears the navigation flag after 500 ms.
suspend fun SplashToWebCoroutine(activity: SplashActivity) {
    // Clearing the flag after the delay keeps navigation from being triggered twice.
    delay(500)
    activity.isNavigating = false
}
