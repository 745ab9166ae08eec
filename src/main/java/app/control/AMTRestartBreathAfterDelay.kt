/*
 * Waits 200 ms, then on the main thread cancels the activity's current breath animator and starts
 * a fresh one. The new animator runs from 0 to 1 in 1100 ms at constant speed, restarts from 0
 * each cycle, and drives breathView through ViewAnimatorListener. It is stored in breathAnimator
 * so that the next call can cancel it.
 */
package app.control

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.ui.animation.ViewAnimatorListener
import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** 延迟后在主线程重新启动呼吸动画。 */
suspend fun amtRestartBreathAfterDelay(activity: AMTControlActivity) {

        delay(200L)
        withContext(Dispatchers.Main) {
            // The old animator is cancelled even when binding is null. Without this, the previous
            // endlessly repeating animator would keep updating the view alongside the new one.
            activity.breathAnimator?.cancel()
            activity.binding?.let {
                it.breathView.alpha = 1.0f
                val valueAnimator2 = ValueAnimator.ofFloat(*floatArrayOf(0.0f, 1.0f)).apply {
                    duration = 1100L
                    interpolator = LinearInterpolator()
                    // The animation runs until it is cancelled.
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    addUpdateListener(ViewAnimatorListener(1, it))
                }
                valueAnimator2.start()
                activity.breathAnimator = valueAnimator2
            }
        }
    }
