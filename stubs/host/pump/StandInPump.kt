// Stand-in pump: a Bluetooth LE breast pump of one catalog model on Robolectric's Bluetooth shadows; it keeps its own state and answers the app's frames from it.
package pump

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.rentelio.veldavel.service.BluetoothLeService
import devices.DeviceCatalog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * A pump that advertises [name] at [address]. Its model, and with it the frame layout and the
 * command set, follow from the name: AOVB6863 answers run status type 0x24 with length 0x0C,
 * DB6030 with 9, MZA512/MZA513 with 8, every other catalog model with the generic layout (length 5,
 * or 3 for the older command set). Call [putInRange] to let the app find and connect it.
 */
class StandInPump(val name: String, val address: String) {
    private companion object {
        const val REPORT_MS = 1000L
        const val CONNECT_TIMEOUT_MS = 5000L
    }

    enum class Layout { GENERIC, AOV6863, DB6030, MZ512 }

    val layout = when {
        name.startsWith("AOVB6863", true) -> Layout.AOV6863
        name.startsWith("DB6030", true) -> Layout.DB6030
        name.startsWith("MZA512", true) || name.startsWith("MZA513", true) -> Layout.MZ512
        else -> Layout.GENERIC
    }

    /** The newer command set (sequence byte first, sub-codes 1 power ... 4 gear), as the model uses. */
    val newProtocol = DeviceCatalog.findDevice(name)?.usesNewProtocol ?: true

    // The pump's own state.
    var power = 1
    var running = false
    var mode = 1
    var level = 3
    var battery = 80
    var leftMode = 1
    var leftLevel = 3
    var leftRunning = 0
    var rightMode = 1
    var rightLevel = 3
    var rightRunning = 0
    var mute = 0
    var position = 3
    var side = 0
    var light = 0
    var longVibration = 0
    var touchVibration = 0
    var custom = 0

    /** Answers the 0x26 challenge with a code one off the rule's, as a pump the app must not accept. */
    var wrongAuthCode = false

    /** Program steps received (step number to its payload). */
    val steps = sortedMapOf<Int, ByteArray>()

    /** Every frame the app wrote to the pump, checked or not. */
    val received = mutableListOf<ByteArray>()

    /** The app has a link with notifications on. */
    var connected = false
        private set

    /** Out of range ([goOutOfRange]): connection attempts fail until [putInRange]. */
    private var outOfRange = false
    private var runSeconds = 0L
    private var reporting = false
    private var runningSince = 0L
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    private val notify = BluetoothGattCharacteristic(
        BluetoothLeService.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
    ).apply {
        addDescriptor(BluetoothGattDescriptor(BluetoothLeService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val write = BluetoothGattCharacteristic(
        BluetoothLeService.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE,
    )
    private val service = BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(notify)
        addCharacteristic(write)
    }

    /** Seconds pumped in this session. */
    val time: Int
        get() = (runSeconds + if (running) (SystemClock.uptimeMillis() - runningSince) / 1000 else 0).toInt()

    /** Advertises the pump and accepts the app's GATT connections while it is powered. */
    fun putInRange(): StandInPump {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(address)
        outOfRange = false
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        shadowDevice.setName(name)
        shadowDevice.setGattConnectionInterceptor { gatt -> accept(gatt) }
        @Suppress("DEPRECATION")
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()))
        return this
    }

    /** The pump's own start/pause button: it runs or pauses and reports its status and time. */
    fun press(on: Boolean) {
        run(on)
        send(runStatus(0))
        send(batteryStatus(0))
    }

    /** The pump's own power button: it stops and reports power 0, as when a session ends on the pump. */
    fun pressPower() = powerOff(0)

    /** Switches a powered-off pump on again, at rest. */
    fun powerOn() {
        power = 1
        runSeconds = 0
    }

    /** Drops the link, as a pump carried out of range; the app's attempts fail until [putInRange]. */
    fun goOutOfRange() {
        outOfRange = true
        gatt?.let { Shadow.extract<ShadowBluetoothGatt>(it).notifyDisconnection(address) }
    }

    private fun accept(gatt: BluetoothGatt) {
        if (power == 0) return
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        if (outOfRange) {
            // The attempt fails after a while, as Android reports a connection that times out (status 133).
            val app = shadowGatt.gattCallback
            handler.postDelayed({ app.onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED) }, CONNECT_TIMEOUT_MS)
            return
        }
        shadowGatt.addDiscoverableService(service)
        shadowGatt.allowCharacteristicNotification(notify)
        val app = shadowGatt.gattCallback
        this.gatt = gatt
        appCallback = app
        shadowGatt.setGattCallback(Link(app))
        handler.post { shadowGatt.notifyConnection(address) }
    }

    /** Passes the GATT events on to the app and reads what the app writes. */
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState != BluetoothGatt.STATE_CONNECTED) connected = false
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            connected = true
            app.onDescriptorWrite(gatt, descriptor, status)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            val frame = characteristic.value.copyOf()
            app.onCharacteristicWrite(gatt, characteristic, status)
            received.add(frame)
            handler.post { receive(frame) }
        }
    }

    /** Sends [frame] to the app as a notification, as it is. */
    fun send(frame: ByteArray) {
        val gatt = gatt ?: return
        if (connected) appCallback?.onCharacteristicChanged(gatt, notify, frame)
    }

    /** A frame from the pump: A5 A5 03, type, length, payload and the sum of the bytes before. */
    fun frame(type: Int, vararg payload: Int): ByteArray {
        val bytes = byteArrayOf(0xA5.toByte(), 0xA5.toByte(), 0x03, type.toByte(), payload.size.toByte()) +
            ByteArray(payload.size) { payload[it].toByte() }
        return bytes + bytes.sumOf { it.toInt() and 0xFF }.toByte()
    }

    private fun receive(bytes: ByteArray) {
        if (bytes.size < 6 || bytes[0] != 0xA5.toByte() || bytes[1] != 0xA5.toByte()) return
        val sum = bytes.copyOf(bytes.size - 1).sumOf { it.toInt() and 0xFF } and 0xFF
        val length = bytes[4].toInt() and 0xFF
        if (sum != (bytes.last().toInt() and 0xFF) || bytes.size != length + 6) return
        val payload = IntArray(length) { bytes[5 + it].toInt() and 0xFF }
        when (bytes[3].toInt()) {
            0x24 -> {
                send(runStatus(payload.firstOrNull() ?: 0))
                send(batteryStatus(payload.firstOrNull() ?: 0))
                // The request with a payload byte (the app's auto-send) asks for reports from then on.
                if (payload.isNotEmpty() && !reporting) {
                    reporting = true
                    handler.postDelayed(::report, REPORT_MS)
                }
            }
            0x04 -> if (payload.size >= 3) command(payload[0], payload[1], payload[2])
            0x05 -> if (payload.size >= 2) {
                steps[payload[1]] = bytes.copyOfRange(5, 5 + length)
                send(frame(0x04, payload[1]))
            }
            0x12 -> if (payload.size >= 3) {
                mode = payload[1]
                level = payload[2]
            }
            0x26 -> if (payload.size >= 4) {
                val digits = (payload[1] shl 16) or (payload[2] shl 8) or payload[3]
                val code = (digitSum("9527") + digitSum(digits.toString()) + digitSum(payload[0].toString()) + if (wrongAuthCode) 1 else 0) % 256
                send(frame(0x11, payload[0], code, 0, 0))
            }
            0x28 -> if (payload.size >= 2) side = payload[1]
        }
    }

    /** Reports run status, battery and time every [REPORT_MS] while the link lasts and the pump is on. */
    private fun report() {
        if (!connected || power == 0) {
            reporting = false
            return
        }
        send(runStatus(0))
        send(batteryStatus(0))
        handler.postDelayed(::report, REPORT_MS)
    }

    /** The handshake's checksum of a decimal text: the sum of its character codes. */
    private fun digitSum(text: String) = text.sumOf { it.code }

    private fun command(seq: Int, sub: Int, value: Int) {
        if (!newProtocol) {
            when (sub) {
                0 -> if (value == 0) powerOff(seq) else run(value == 1)
                1 -> mode = value
                2 -> level = value
            }
            return
        }
        if (sub == 1) {
            if (value == 0) powerOff(seq)
            return
        }
        when (layout) {
            Layout.GENERIC, Layout.MZ512 -> when (sub) {
                2 -> run(value == 1)
                3 -> mode = value
                4 -> level = value
                6 -> light = value
                7 -> longVibration = value
                8 -> touchVibration = value
            }
            Layout.AOV6863 -> when (sub) {
                2 -> run(value == 1)
                3 -> leftMode = value
                4 -> leftLevel = value
                5 -> rightMode = value
                6 -> rightLevel = value
                7 -> { mode = value; leftMode = value; rightMode = value }
                8 -> { level = value; leftLevel = value; rightLevel = value }
                9 -> position = value
                10 -> mute = value
            }
            Layout.DB6030 -> {
                when (sub) {
                    2 -> leftRunning = value
                    3 -> leftMode = value
                    4 -> leftLevel = value
                    5 -> rightRunning = value
                    6 -> rightMode = value
                    7 -> rightLevel = value
                    8 -> custom = value
                    9 -> light = value
                }
                run(leftRunning == 1 || rightRunning == 1)
                // It tells each change itself (its screen asks for the status only on connecting).
                send(runStatus(seq))
                send(batteryStatus(seq))
            }
        }
        // The MZ512 reports its status after each command; its screen shows the switches from it.
        if (layout == Layout.MZ512) send(runStatus(seq))
    }

    private fun run(on: Boolean) {
        if (on == running) return
        if (on) runningSince = SystemClock.uptimeMillis() else runSeconds += (SystemClock.uptimeMillis() - runningSince) / 1000
        running = on
    }

    /** Stops, reports power 0 and then takes no more connections until [powerOn]. */
    private fun powerOff(seq: Int) {
        leftRunning = 0
        rightRunning = 0
        run(false)
        power = 0
        send(runStatus(seq))
    }

    /**
     * Run status in the model's layout. The generic and AOVB6863 layouts carry power and the run flag
     * apart; the others carry the state the screens use: 0 off, 1 running, 2 paused.
     */
    private fun runStatus(seq: Int): ByteArray {
        val run = if (running) 1 else 0
        val state = if (power == 0) 0 else if (running) 1 else 2
        return when (layout) {
            Layout.GENERIC -> if (newProtocol) frame(0x24, seq, power, run, mode, level) else frame(0x24, state, mode, level)
            Layout.AOV6863 -> frame(0x24, seq, power, run, leftMode, leftLevel, rightMode, rightLevel, mode, level, mute, position, 0)
            Layout.DB6030 -> frame(0x24, seq, state, leftRunning, leftMode, leftLevel, rightRunning, rightMode, rightLevel, light)
            Layout.MZ512 -> frame(0x24, seq, state, run, mode, level, light, longVibration, touchVibration)
        }
    }

    private fun batteryStatus(seq: Int): ByteArray =
        if (newProtocol) frame(0x24, seq, battery, time / 60, time % 60)
        else frame(0x25, battery, time shr 8, time and 0xFF)
}
