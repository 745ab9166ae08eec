package app.custom

import kotlinx.coroutines.delay

// Re-enables the name editor after a short debounce delay.
internal suspend fun CustomStepsFragment.resetEditNameFlag() {
    // Clears busy only after 500 ms, so repeated taps during that window are ignored.
    delay(500)
    busy = false
}
