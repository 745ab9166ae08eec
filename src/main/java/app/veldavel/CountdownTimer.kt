/*
 * Counts down whole seconds on a background coroutine. It calls onTick on the main thread with the
 * remaining count before each one-second wait, and calls onFinish on the main thread after the
 * count reaches zero. Calling start while a run is active does nothing. cancel stops the run and
 * restores initialDuration, so the next start begins again from the full count.
 */
package app.veldavel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountdownTimer(private val initialDuration: Long) {
    private var remaining: Long = initialDuration
    private var job: Job? = null

    fun start(onTick: ((Long) -> Unit)? = null, onFinish: () -> Unit) {
        if (job?.isActive == true) return
        
        job = CoroutineScope(Dispatchers.Default).launch {
            // With initialDuration 3, the ticks are 3, 2 and 1, then onFinish runs. A duration of
            // 0 finishes at once with no ticks, and a negative duration calls neither.
            while (remaining > 0) {
                withContext(Dispatchers.Main) {
                    onTick?.invoke(remaining)
                }
                delay(1000)
                remaining--
            }
            // Only report completion when the countdown reached exactly zero
            if (remaining == 0L) {
                withContext(Dispatchers.Main) {
                    onFinish()
                }
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
        remaining = initialDuration
    }
}
