/*
 * Suspending function that sends each custom step, in list order, to the device at addr as its own
 * type 5 packet. Before each packet it waits 200 ms on the IO dispatcher, then builds and sends on
 * the main dispatcher, so steps go out at least 200 ms apart. An empty list sends nothing.
 */
package app.control

import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import app.custom.CustomStepsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun sendCustomSteps(
    stepsList: List<CustomStepsFragment.CustomSteps>,
    act: MZ512ControlActivity,
    addr: String
) {
    var idx = 0
    for (step in stepsList) {
        idx++
        withContext(Dispatchers.IO) {
            delay(200)
        }
        withContext(Dispatchers.Main) {
            // The time is split into minutes and remaining seconds; for example, 125 gives min 2
            // and sec 5, and each is then truncated to a byte.
            val min = step.time / 60
            val sec = step.time % 60
            val manager = act.bluetoothManager
            // step number is 1-based
            val payload = byteArrayOf(
                manager.nextSequenceNumber(),
                idx.toByte(),
                step.funCmd.toByte(),
                step.gear.toByte(),
                min.toInt().toByte(),
                sec.toInt().toByte()
            )
            manager.sendPacket(addr, BluetoothLeService.buildPacket(5.toByte(), payload), true)
        }
    }
}
