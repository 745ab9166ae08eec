/*
 * Passes EventBus pump-finish events on to the current foreground activity, skipping control
 * screens and any activity that is finishing or destroyed. Events reach onPumpFinish only while
 * the shared instance is registered with an EventBus.
 */
package app.devicemgr

import com.rentelio.veldavel.MyApp
import com.rentelio.veldavel.data.model.PumpFinishMode
import app.base.PumpFinishListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PumpFinishSubscriber {
    companion object {
        /**
         * SYNCHRONIZED makes concurrent first callers receive the same subscriber.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PumpFinishSubscriber() }
        val instance: PumpFinishSubscriber get() = instanceLazy.value
    }

    /**
     * Delivered on the main thread, so calling into the activity here is UI-safe.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPumpFinish(mode: PumpFinishMode) {
        val activity = MyApp.currentActivity
        // No activity means the event is dropped.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            // Control screens handle the finish event themselves.
            when (activity.javaClass.simpleName) {
                "ControlActivity",
                "MZ512ControlActivity",
                "AMTControlActivity",
                "DB6030ControlActivity" -> {}
                else -> {
                    // Activities that do not implement PumpFinishListener ignore the event.
                    if (activity is PumpFinishListener) {
                        activity.onPumpFinish(mode)
                    }
                }
            }
        }
    }
}
