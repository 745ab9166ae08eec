package app.base

import com.rentelio.veldavel.data.model.PumpFinishMode

/**
 * A screen that shows the "pumping finished" prompt itself; PumpFinishSubscriber hands it the event
 * when it is the activity in front.
 */
interface PumpFinishListener {
    fun onPumpFinish(mode: PumpFinishMode)
}
