/*
 * Sends each custom step to one device address as a command-5 packet, with the one-based step
 * index first, pausing 200 ms before each packet. The packet layout depends on whether
 * deviceProfile2 uses the new protocol: the time goes out either as minutes and seconds or as a
 * 16-bit value.
 */
package app.control

import app.custom.CustomStepsFragment
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendCustomStepsJob(
    steps: List<CustomStepsFragment.CustomSteps>,
    activity: ControlActivity,
    address: String
) {
    // Steps go out in list order, and an empty list sends nothing.
    steps.forEachIndexed { index, step ->
        withContext(Dispatchers.IO) {
            // The pause runs on the IO dispatcher before every packet, including the first.
            kotlinx.coroutines.delay(200)
        }
        // Packets are built and sent on the main dispatcher.
        withContext(Dispatchers.Main) {
            val commandIndex = index + 1
            if (activity.deviceProfile2?.usesNewProtocol == true) {
                // Long-duration devices: command 5, step index in the payload, time as minutes and seconds
                val totalSeconds = step.time
                val minutes = totalSeconds / 60
                // For time 125 this gives minutes 2 and seconds 5. toByte keeps only the low 8
                // bits, so minutes above 255 wrap.
                val seconds = totalSeconds % 60
                activity.deviceManager.sendPacket(
                    address,
                    BluetoothLeService.buildPacket(
                        5.toByte(),
                        byteArrayOf(
                            activity.deviceManager.nextSequenceNumber(),
                            commandIndex.toByte(),
                            step.funCmd.toByte(),
                            step.gear.toByte(),
                            minutes.toByte(),
                            seconds.toByte()
                        )
                    ),
                    true
                )
            } else {
                // Other devices: command 5 with the step index, time as a big-endian 16-bit value
                val t = step.time.toShort()
                // For time 300, t is 0x012C and the last two bytes are 0x01 and 0x2C. toShort
                // keeps only the low 16 bits of time.
                activity.deviceManager.sendPacket(
                    address,
                    BluetoothLeService.buildPacket(
                        5.toByte(),
                        byteArrayOf(
                            activity.deviceManager.nextSequenceNumber(),
                            commandIndex.toByte(),
                            step.funCmd.toByte(),
                            step.gear.toByte(),
                            (t.toInt() shr 8).toByte(),
                            t.toByte()
                        )
                    ),
                    true
                )
            }
        }
    }
}
