package com.rentelio.veldavel.service

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.rentelio.veldavel.mgr.BluetoothServiceManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The app's Bluetooth LE work, bound by [BluetoothServiceManager]: scans for a given time, holds one
 * GATT connection per pump keyed by MAC (the left and the right pump at once), subscribes to the
 * pump's notifications and writes frames one at a time through each connection's queue. Results go
 * to the manager's callbacks.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class BluetoothLeService : Service() {

    enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    /** One pump's link; [writeQueue] holds the frames waiting for the write in flight. */
    class Connection(val gatt: BluetoothGatt) {
        /**
         * Written on the GATT callback thread and read from callers' threads.
         */
        @Volatile
        var state = ConnectionState.CONNECTING
        var writeCharacteristic: BluetoothGattCharacteristic? = null
        val writeQueue = ConcurrentLinkedQueue<ByteArray>()
        /**
         * Guarded by synchronized(connection): true while one write waits for
         * onCharacteristicWrite, since a GATT client runs one operation at a time.
         */
        var writing = false
    }

    inner class LocalBinder : Binder() {
        val service: BluetoothLeService get() = this@BluetoothLeService
    }

    var manager: BluetoothServiceManager? = null
    val connections = ConcurrentHashMap<String, Connection>()
    /**
     * Scan timeouts run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var scanning = false

    /**
     * Null on a device without Bluetooth; the callers then do nothing.
     */
    private val adapter: BluetoothAdapter?
        get() = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    /** The scan ends by itself after [periodMs] and reports status code 0. */
    private val scanTimeout = Runnable {
        stopScan()
        manager?.onStatusCode?.invoke(0)
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Devices without a name are not reported.
            val name = result.device.name ?: return
            manager?.onDeviceFound?.invoke(name, result.device.address)
        }

        override fun onScanFailed(errorCode: Int) {
            // The scan never ran: the timeout is removed so status 0 doesn't follow the error
            // code.
            scanning = false
            handler.removeCallbacks(scanTimeout)
            manager?.onStatusCode?.invoke(errorCode)
        }
    }

    fun startScan(periodMs: Long) {
        val scanner = adapter?.bluetoothLeScanner ?: return
        // A running scan is stopped first, so only one scan and one pending timeout exist.
        stopScan()
        scanning = true
        handler.postDelayed(scanTimeout, periodMs)
        scanner.startScan(scanCallback)
    }

    fun stopScan() {
        // The timeout is removed even when no scan runs.
        handler.removeCallbacks(scanTimeout)
        if (!scanning) return
        scanning = false
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    /** Starts a connection; false when the adapter can't start one. */
    fun connect(address: String, autoConnect: Boolean): Boolean {
        val device = adapter?.getRemoteDevice(address) ?: return false
        // A previous link to the same address is closed first: one GATT client per pump.
        connections.remove(address)?.gatt?.close()
        // TRANSPORT_LE keeps a dual-mode device from being reached over classic Bluetooth.
        val gatt = device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE) ?: return false
        connections[address] = Connection(gatt)
        return true
    }

    /** Ends the link; a connection not yet set up is dropped at once, without a callback. */
    fun disconnect(address: String) {
        val connection = connections[address] ?: return
        connection.gatt.disconnect()
        // A CONNECTED link is left for onConnectionStateChange to remove and close;
        // remove(address, connection) leaves a newer link under the same address alone.
        if (connection.state != ConnectionState.CONNECTED && connections.remove(address, connection)) {
            connection.gatt.close()
        }
    }

    fun isDeviceConnected(address: String): Boolean = getConnectionState(address) == ConnectionState.CONNECTED

    fun getConnectionState(address: String): ConnectionState =
        connections[address]?.state ?: ConnectionState.DISCONNECTED

    /** Queues [bytes] for the pump; with [useDoubleWrite] the frame is written twice. */
    fun sendBytes(address: String, bytes: ByteArray, useDoubleWrite: Boolean) {
        val connection = connections[address] ?: return
        connection.writeQueue.add(bytes)
        // The copy is queued as a second write right after the first.
        if (useDoubleWrite) connection.writeQueue.add(bytes)
        writeNext(connection)
    }

    /**
     * Called from sendBytes and from the GATT callbacks; the lock keeps two callers from starting
     * writes at once.
     */
    private fun writeNext(connection: Connection) {
        synchronized(connection) {
            if (connection.writing) return
            // Nothing is written before onServicesDiscovered sets the characteristic; queued
            // frames wait, and onDescriptorWrite starts them.
            val characteristic = connection.writeCharacteristic ?: return
            val bytes = connection.writeQueue.poll() ?: return
            connection.writing = true
            characteristic.value = bytes
            // A write with response, so onCharacteristicWrite paces the queue.
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            // writeCharacteristic returns false when the write can't start; writing is cleared so
            // the next call moves on to the next queued frame.
            if (!connection.gatt.writeCharacteristic(characteristic)) connection.writing = false
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            val address = gatt.device.address
            // A failed status is reported as text; the newState handling below still runs.
            if (status != BluetoothGatt.GATT_SUCCESS) manager?.onMessage?.invoke("GATT status $status ($address)")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The entry is removed only while it still holds this gatt; a reconnect may have
                // put a new one there.
                if (connections[address]?.gatt === gatt) connections.remove(address)
                gatt.close()
                manager?.onDisconnectedAddress?.invoke(address)
                manager?.onDisconnected?.invoke()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Ignored when the address has no connection, e.g. after a disconnect meanwhile.
            val connection = connections[gatt.device.address] ?: return
            val service = gatt.getService(SERVICE_UUID)
            val notify = service?.getCharacteristic(NOTIFY_UUID)
            connection.writeCharacteristic = service?.getCharacteristic(WRITE_UUID)
            // A device without the pump's service or both characteristics is disconnected and
            // never becomes CONNECTED.
            if (notify == null || connection.writeCharacteristic == null) {
                gatt.disconnect()
                return
            }
            // This only routes notifications inside the phone; the CCCD write below tells the pump
            // to send them.
            gatt.setCharacteristicNotification(notify, true)
            val descriptor = notify.getDescriptor(CCCD_UUID)
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }

        /** Notifications are on: the pump counts as connected from here. */
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val address = gatt.device.address
            val connection = connections[address] ?: return
            // The only place a link becomes CONNECTED; frames queued while connecting start with
            // the writeNext below.
            connection.state = ConnectionState.CONNECTED
            manager?.onConnectedAddress?.invoke(address)
            manager?.onConnected?.invoke()
            writeNext(connection)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val connection = connections[gatt.device.address] ?: return
            // Any status ends the write in flight, and the next queued frame follows.
            synchronized(connection) { connection.writing = false }
            writeNext(connection)
        }

        /** Before Android 13. */
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            manager?.onByteData?.invoke(gatt.device.address, characteristic.value)
        }

        // Android 13 and later: the value comes as its own array, not through the characteristic.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            manager?.onByteData?.invoke(gatt.device.address, value)
        }
    }

    companion object {
        /** The pumps' GATT service: notifications come on FFF1, frames are written to FFF2. */
        val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val NOTIFY_UUID: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val WRITE_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        /**
         * The Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to
         * it turns the pump's notifications on.
         */
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** Direction byte of the frames the app sends; the pumps answer with 0x03. */
        const val DIRECTION_TO_PUMP: Byte = 0x01

        /**
         * A frame to a pump: A5 A5, direction, [type], payload length, [payload], and the sum of
         * all bytes before it modulo 256.
         */
        @JvmStatic
        fun buildPacket(type: Byte, payload: ByteArray = ByteArray(0)): ByteArray {
            // The length takes one byte, so payloads run 0..255. Example: type 0x02 with payload
            // 01 gives A5 A5 01 02 01 01.
            val frame = byteArrayOf(0xA5.toByte(), 0xA5.toByte(), DIRECTION_TO_PUMP, type, payload.size.toByte()) + payload
            // and 0xFF reads each byte unsigned, toByte keeps the low 8 bits: above, 165 + 165 + 1
            // + 2 + 1 + 1 = 335 = 0x14F, so the checksum is 0x4F.
            return frame + frame.sumOf { it.toInt() and 0xFF }.toByte()
        }
    }
}
