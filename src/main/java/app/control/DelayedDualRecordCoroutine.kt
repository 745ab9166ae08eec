package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

public suspend fun delayedDualRecordCoroutine(
    activity: ControlActivity,
    section: Int,
    row: Int,
    startId: Int,
    endId: Int
) {
    delay(200L)
    // A negative value in either pair means no record for that side.
    if (section > -1 && row > -1) {
        ControlActivity.sendPacketAndCommand(activity, section, row, activity.leftAddress)
    }
    // The second pair is recorded against the right device address.
    if (startId > -1 && endId > -1) {
        ControlActivity.sendPacketAndCommand(activity, startId, endId, activity.rightAddress)
    }
}
