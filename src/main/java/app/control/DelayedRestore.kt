package app.control

import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.delay

public suspend fun delayedRestore(
    activity: ControlActivity,
    leftMode: Int,
    leftStrength: Int,
    rightMode: Int,
    rightStrength: Int
) {
    delay(200L)
    // A negative value in either pair means no cached status for that side.
    if (leftMode > -1 && leftStrength > -1) {
        ControlActivity.sendPacketAndCommand(activity, leftMode, leftStrength, activity.leftAddress)
    }
    // The second pair is sent to the right device address.
    if (rightMode > -1 && rightStrength > -1) {
        ControlActivity.sendPacketAndCommand(activity, rightMode, rightStrength, activity.rightAddress)
    }
}
