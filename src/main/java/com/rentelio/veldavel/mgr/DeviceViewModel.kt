/*
 * Holds the app's Bluetooth device state for the UI. It keeps a device list mirrored from the
 * database, with connection status and battery held in memory, plus a LiveData of scan and
 * connection events and a delete flag. The init block wires callbacks on the
 * BluetoothServiceManager. Incoming byte packets are checked by header, declared length and a sum
 * checksum, then decoded into run-status, battery or auth objects and posted on EventBus.
 * Connection requests go through connectToDevice, which throttles reconnects after an active
 * disconnect and tracks per-address jobs and flags. Scan, connect, disconnect and cancel calls
 * start binding and return without acting when the service is not ready, so the caller has to call
 * again.
 */
package com.rentelio.veldavel.mgr

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.rentelio.veldavel.MyApp
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.data.model.PumpFinishMode
import com.rentelio.veldavel.data.model.dao.VeldaVelDeviceDao
import com.rentelio.veldavel.data.model.dao.StepsDao
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAE17
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAov6863
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusDB6030
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusMZ512
import com.rentelio.veldavel.service.BluetoothLeService
import app.veldavel.AuthData
import app.veldavel.PermissionHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Created with the app instance so it can reach the DAOs that instance exposes; every coroutine
 * here runs in viewModelScope and ends when the model is cleared.
 */
class DeviceViewModel(application: MyApp) : AndroidViewModel(application) {
    private val logTag = "###!!!DeviceViewModel"
    /**
     * The init block assigns this manager's callback properties, replacing any callbacks set on it
     * before.
     */
    internal val bleManager = BluetoothServiceManager.getInstance(application.applicationContext)
    private val permissionHelper = PermissionHelper(application.applicationContext)
    /**
     * Source of the device list; the collector in init republishes every emission of
     * getAllDevices.
     */
    internal val deviceDao: VeldaVelDeviceDao = application.deviceDao

    // 设备状态 LiveData
    private val stateLiveData = MutableLiveData<DeviceState>()
    /**
     * Read-only view of stateLiveData; every write goes through a Main-dispatcher coroutine
     * because LiveData.value must be set on the main thread.
     */
    val deviceStateLiveData: LiveData<DeviceState> = stateLiveData

    // 设备列表 Flow
    internal val devicesFlow = MutableStateFlow<List<VeldaVelDevice>>(emptyList())
    /**
     * Device list for the UI. Writers build a new list and assign it on Main; StateFlow emits only
     * when the assigned list differs from the current one.
     */
    val devicesState: StateFlow<List<VeldaVelDevice>> = devicesFlow.asStateFlow()

    // 删除状态 Flow
    internal val deleteFlow = MutableStateFlow(false)
    /**
     * Set to true by deleteDevice before the row is removed; nothing in this class sets it back to
     * false.
     */
    val deleteFlowState: StateFlow<Boolean> = deleteFlow

    // 连接历史记录（用于防止频繁重连）
    internal val lastConnectTimes = ConcurrentHashMap<String, Long>()

    // 存储当前连接任务，便于在断开/手动停止时取消
    private val connectJobs: MutableMap<String, Job?> = Collections.synchronizedMap(mutableMapOf())

    // 重连间隔（毫秒）
    private val reconnectIntervalMs = 7000L

    // 标记正在连接中，避免并发连接同一设备
    private val connectingFlags: MutableMap<String, Boolean> = Collections.synchronizedMap(mutableMapOf())

    // 设备回调（设备名, 地址）
    var connectionListener: ((String, String) -> Unit)? = null

    /**
     * Starts the database collector and installs the manager callbacks: connection callbacks
     * update the LiveData, EventBus and the list, while onByteData decodes incoming packets.
     */
    init {
        // 确保 AppLifecycleObserver 被正确初始化
        AppLifecycleObserver.getInstance(application)
        // Runs for the life of the model and is cancelled with viewModelScope.
        viewModelScope.launch {
            deviceDao.getAllDevices().collect { devices ->
                // Status and battery live in memory only: each pump keeps those that the current list has.
                val current = devicesFlow.value.associateBy { it.macAddress }
                // Example: the list holds pump X as CONNECTED with battery 80, and a rename emits
                // fresh rows from the database; X is published still CONNECTED at 80 rather than
                // with the row's values. Rows for addresses not yet in the list keep whatever they
                // carry.
                devices.forEach { device -> current[device.macAddress]?.let { device.status = it.status; device.battery = it.battery } }
                devicesFlow.value = devices
            }
        }
        // Scan results go to whatever connectionListener is set at that moment; with none set they
        // are dropped.
        bleManager.onDeviceFound = { deviceName, deviceAddress ->
            connectionListener?.invoke(deviceName, deviceAddress)
        }
        // 连接成功时更新状态
        bleManager.onConnectedAddress = { address ->
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.Connected(address)
            }
            EventBus.getDefault().post(DeviceState.Connected(address))
            updateDeviceStatus(address, DeviceStatus.CONNECTED)
            val devices = devicesFlow.value.toMutableList()
            val index = devices.indexOfFirst { it.macAddress == address }
            if (index != -1) {
                // The list is published twice. It is published here at once with this entry set to
                // CONNECTED, and again by updateDeviceStatus after its 200 ms delay; by then the
                // entry is already CONNECTED, so that pass leaves it as it is.
                viewModelScope.launch {
                    devices[index] = devices[index].copy(status = DeviceStatus.CONNECTED)
                    withContext(Dispatchers.Main) {
                        devicesFlow.value = devices
                    }
                }
            }
        }
        // 断开连接时更新状态并清除标记
        bleManager.onDisconnectedAddress = { address ->
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.Disconnected(address)
            }
            EventBus.getDefault().post(DeviceState.Disconnected(address))
            updateDeviceStatus(address, DeviceStatus.OFFLINE)
            connectingFlags.remove(address)
            connectJobs[address]?.let { job ->
                job.cancel()
                // Cancelling the pending job keeps a delayed retry from connectToDevice from
                // reconnecting a device that has just dropped; removing its connectingFlags entry
                // lets the next connect attempt through.
                connectJobs.remove(address)
            }
        }
        // Text messages and the address-less connect and disconnect callbacks are no-ops; this
        // model reacts only to the address-based ones.
        bleManager.onMessage = { _ ->
        }
        bleManager.onConnected = {
        }
        bleManager.onDisconnected = {
        }
        // Every status code, whatever its value, is shown as ScanStopped.
        bleManager.onStatusCode = { _ ->
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.ScanStopped
            }
        }
        // Reports that binding finished; calls that returned early while the service was unbound
        // can be repeated after this.
        bleManager.onServiceBound = {
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.ServiceConnectedSuccessfully
            }
        }
        // Decodes one incoming packet for deviceAddress. Each local handler checks the header
        // bytes, the type at index 3 and the size, verifies the checksum, reads fields as
        // unsigned, then posts a result on EventBus. The dispatcher at the end of this lambda
        // picks one handler by type and declared length.
        bleManager.onByteData = { deviceAddress, value ->
            value.joinToString(" ") { "%02X".format(it) }

            fun handleDeviceRunStatusAE17(bleBytes: ByteArray, length: Int) {
                // Needs exactly length + 6 bytes with length 3, so only a 9-byte packet passes:
                // fields sit at indices 5 to 7 and byte 8 is the checksum. The dispatcher only
                // calls with at least 5 bytes, so index 3 exists.
                val packetTypeCode = bleBytes[3]
                if (bleBytes.size < 9 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte() || length != 3 || bleBytes.size != (length + 6)) {
                    return
                }
                // A packet that fails the sum check is dropped without posting anything; the other
                // handlers follow the same rule.
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                // and 0xFF maps the signed byte to 0..255, so a raw byte of -1 reads as 255.
                val powerState = bleBytes[5].toInt() and 0xFF
                val mode = bleBytes[6].toInt() and 0xFF
                val strength = bleBytes[7].toInt() and 0xFF

                EventBus.getDefault().post(
                    DeviceRunStatusAE17(powerState, mode, strength).apply {
                        macAddress = deviceAddress
                        toString()
                        // A power state of 0 ends the session. The device is disconnected, marked
                        // OFFLINE after 200 ms, and a PumpFinishMode tip is posted if its stored
                        // time is over 6. All of this runs inside apply, before the status object
                        // itself is posted.
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handleDeviceRunStatusMZ512(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // Only a minimum of 13 bytes is checked, not an exact size. Fields are read up to
                // index 12, so a longer packet is accepted, and its extra bytes count only toward
                // the checksum sum.
                if (bleBytes.size < 13 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte()) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                // Index 7 is skipped; power state is at 6 and mode at 8.
                val powerState = bleBytes[6].toInt() and 0xFF
                val mode = bleBytes[8].toInt() and 0xFF
                val strength = bleBytes[9].toInt() and 0xFF
                val light = bleBytes[10].toInt() and 0xFF
                val longVibration = bleBytes[11].toInt() and 0xFF
                val touchVibration = bleBytes[12].toInt() and 0xFF

                EventBus.getDefault().post(
                    DeviceRunStatusMZ512(powerState, mode, strength, light, longVibration, touchVibration).apply {
                        macAddress = deviceAddress
                        toString()
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handleDeviceRunStatusDB6030(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // At least 14 bytes; fields are read up to index 13.
                if (bleBytes.size < 14 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte()) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val powerState = bleBytes[6].toInt() and 0xFF
                val leftPauseStatus = bleBytes[7].toInt() and 0xFF
                val leftMode = bleBytes[8].toInt() and 0xFF
                val leftStrength = bleBytes[9].toInt() and 0xFF
                val rightPauseStatus = bleBytes[10].toInt() and 0xFF
                val rightMode = bleBytes[11].toInt() and 0xFF
                val rightStrength = bleBytes[12].toInt() and 0xFF
                val light = bleBytes[13].toInt() and 0xFF

                // Two constructor arguments are passed as 0. Pause status, mode and strength come
                // from bytes 7 to 9 for the left side and 10 to 12 for the right.
                EventBus.getDefault().post(
                    DeviceRunStatusDB6030(powerState, 0, 0, leftMode, leftStrength, leftPauseStatus, rightMode, rightStrength, rightPauseStatus, light).apply {
                        macAddress = deviceAddress
                        toString()
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handleDeviceRunStatusAov6863(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // At least 16 bytes; fields are read up to index 15.
                if (bleBytes.size < 16 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte()) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val runTime = bleBytes[6].toInt() and 0xFF
                // Power state comes from two bytes. runTime at index 6 is used as is when it is 0;
                // otherwise byte 7 decides, with 0 giving 2 and anything else 1. Example: bytes 6
                // and 7 of 0x05, 0x00 give 2; 0x05, 0x01 give 1; 0x00, 0x01 give 0, which triggers
                // the disconnect below.
                val powerState = if (runTime != 0) {
                    if ((bleBytes[7].toInt() and 0xFF) == 0) 2 else 1
                } else {
                    runTime
                }
                val leftMode = bleBytes[8].toInt() and 0xFF
                val leftStrength = bleBytes[9].toInt() and 0xFF
                val rightMode = bleBytes[10].toInt() and 0xFF
                val rightStrength = bleBytes[11].toInt() and 0xFF
                val mode = bleBytes[12].toInt() and 0xFF
                val strength = bleBytes[13].toInt() and 0xFF
                val mute = bleBytes[14].toInt() and 0xFF
                val positionMode = bleBytes[15].toInt() and 0xFF

                EventBus.getDefault().post(
                    DeviceRunStatusAov6863(powerState, mode, strength, leftMode, leftStrength, rightMode, rightStrength, mute, positionMode).apply {
                        macAddress = deviceAddress
                        toString()
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handle36BatteryTime(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // Only a 9-byte packet with type 0x25 and declared length 3 passes.
                if (bleBytes.size < 9 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x25.toByte() || length != 3 || bleBytes.size != (length + 6)) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val batteryLevelPercent = bleBytes[5].toInt() and 0xFF
                // Bytes 6 and 7 form a big-endian 16-bit value, so 0x01, 0x2C gives 256 + 44 =
                // 300; the range is 0 to 65535.
                val remainingRunTimeSeconds = ((bleBytes[6].toInt() and 0xFF) shl 8) or (bleBytes[7].toInt() and 0xFF)

                EventBus.getDefault().post(
                    BatteryTimeInfo(batteryLevelPercent, remainingRunTimeSeconds).apply {
                        toString()
                        macAddress = deviceAddress
                    },
                )
            }

            fun handle3BatteryTime(bleBytes: ByteArray, length: Int) {
                // Unlike the others, this handler does not test byte 3. The dispatcher reaches it
                // only for type 0x24 with length 4, and it accepts exactly 10 bytes.
                if (bleBytes.size < 9 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || length != 4 || bleBytes.size != (length + 6)) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val batteryLevel = bleBytes[6].toInt() and 0xFF
                // Byte 7 is weighted by 60 and byte 8 added, so 2 and 30 give 150; the result
                // ranges from 0 to 15555.
                val remainingRunTime = (bleBytes[7].toInt() and 0xFF) * 60 + (bleBytes[8].toInt() and 0xFF)

                EventBus.getDefault().post(
                    BatteryTimeInfo(batteryLevel, remainingRunTime).apply {
                        toString()
                        macAddress = deviceAddress
                    },
                )
            }

            fun handleDeviceRunStatus(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // Reached for length 5. It needs at least 10 bytes, reads fields up to index 9,
                // and reuses the DeviceRunStatusAE17 result type.
                if (bleBytes.size < 10 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte()) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val runTime = bleBytes[6].toInt() and 0xFF
                // Same power-state rule as in handleDeviceRunStatusAov6863.
                val powerState = if (runTime != 0) {
                    if ((bleBytes[7].toInt() and 0xFF) == 0) 2 else 1
                } else {
                    runTime
                }
                val mode = bleBytes[8].toInt() and 0xFF
                val strength = bleBytes[9].toInt() and 0xFF

                EventBus.getDefault().post(
                    DeviceRunStatusAE17(powerState, mode, strength).apply {
                        macAddress = deviceAddress
                        toString()
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handleDeviceRunStatus2(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // Reached for length 7 but decodes the same bytes the same way as
                // handleDeviceRunStatus; bytes past index 9 count only toward the checksum.
                if (bleBytes.size < 10 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x24.toByte()) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }

                val runTime = bleBytes[6].toInt() and 0xFF
                val powerState = if (runTime != 0) {
                    if ((bleBytes[7].toInt() and 0xFF) == 0) 2 else 1
                } else {
                    runTime
                }
                val mode = bleBytes[8].toInt() and 0xFF
                val strength = bleBytes[9].toInt() and 0xFF

                EventBus.getDefault().post(
                    DeviceRunStatusAE17(powerState, mode, strength).apply {
                        macAddress = deviceAddress
                        toString()
                        if (powerState == 0) {
                            disconnectDevice(deviceAddress)
                            updateDeviceStatus(deviceAddress)
                            showPumpFinishTip(deviceAddress)
                        }
                    },
                )
            }

            fun handle2Auth(bleBytes: ByteArray, length: Int) {
                // The token is the unsigned byte at index 6 when the packet is exactly 10 bytes
                // with the expected header and a matching sum. Any failure yields -1, and an
                // AuthData is posted either way, so receivers see -1 for a rejected packet.
                val authToken = if (bleBytes.size >= 9 && bleBytes[0] == 0xA5.toByte() && bleBytes[1] == 0xA5.toByte() && bleBytes[2] == 0x3.toByte() && length == 4 && bleBytes.size == (length + 6)) {
                    if (!isChecksumValid(bleBytes)) {
                        logChecksumMismatch(bleBytes)
                        -1
                    } else {
                        bleBytes[6].toInt() and 0xFF
                    }
                } else -1

                EventBus.getDefault().post(AuthData(deviceAddress, 0, 123321, authToken))
            }

            fun handleUploadSteps(bleBytes: ByteArray, length: Int) {
                val packetTypeCode = bleBytes[3]
                // Only a 7-byte packet of type 0x04 with declared length 1 passes these checks.
                if (length != 1 || bleBytes.size < 7 || bleBytes[0] != 0xa5.toByte() || bleBytes[1] != 0xa5.toByte() || bleBytes[2] != 0x3.toByte() || packetTypeCode != 0x04.toByte() || bleBytes.size != (length + 6)) {
                    return
                }
                if (!isChecksumValid(bleBytes)) {
                    logChecksumMismatch(bleBytes)
                    return
                }
                val packetData = bleBytes[5]
            }

            val packetLength = if (value.size >= 5) value[4].toInt() and 0xFF else 0
            when (if (value.size >= 5) value[3] else null) {
                // Packets shorter than 5 bytes get type null and length 0, so no branch runs. Type
                // 0x25 reaches handle36BatteryTime only with length 3, and 0x11 reaches
                // handle2Auth only with length 4. Type 0x04 goes to handleUploadSteps whatever its
                // length, and that handler rejects any length but 1.
                0x25.toByte() -> {
                    if (packetLength == 0x03) {
                        handle36BatteryTime(value, packetLength)
                    }
                }
                0x24.toByte() -> {
                    // For type 0x24 the declared length alone picks the decoder, and lengths not
                    // listed, such as 0x06, are ignored. Example: leading bytes A5 A5 03 24 08
                    // send the packet to handleDeviceRunStatusMZ512.
                    when (packetLength) {
                        0x03 -> handleDeviceRunStatusAE17(value, packetLength)
                        0x04 -> handle3BatteryTime(value, packetLength)
                        0x05 -> handleDeviceRunStatus(value, packetLength)
                        0x07 -> handleDeviceRunStatus2(value, packetLength)
                        0x08 -> handleDeviceRunStatusMZ512(value, packetLength)
                        0x09 -> handleDeviceRunStatusDB6030(value, packetLength)
                        0x0C -> handleDeviceRunStatusAov6863(value, packetLength)
                    }
                }
                0x04.toByte() -> {
                    handleUploadSteps(value, packetLength)
                }
                0x11.toByte() -> {
                    if (packetLength == 0x04) {
                        handle2Auth(value, packetLength)
                    }
                }
            }
        }
    }

    /**
     * Writes through the bound service with useDoubleWrite passed on unchanged; when service is
     * null the ?. call does nothing and no error is reported.
     */
    fun sendPacket(deviceAddress: String, payload: ByteArray, useDoubleWrite: Boolean) {
        payload.joinToString(" ") { "%02X".format(it) }
        bleManager.service?.sendBytes(deviceAddress, payload, useDoubleWrite)
    }

    fun hasBluetoothPermission(): Boolean {
        return permissionHelper.hasBluetoothPermission()
    }

    /**
     * 清空某个设备的写入队列。
     */
    fun clearWriteQueue(deviceAddress: String) {
        // Drops writes not yet sent to this device. A blank address, an unbound service or an
        // address with no connection entry leaves everything untouched.
        if (deviceAddress.isBlank()) return
        val service = bleManager.service ?: return
        val connection = service.connections[deviceAddress]
        connection?.writeQueue?.clear()
    }

    /**
     * Starts a connection to one address. Within reconnectIntervalMs of the last disconnect
     * recorded by disconnectDevice, the connect runs in a job stored in connectJobs after a 6000
     * ms delay; otherwise it runs at once. onStartConnected is called on failure or when the
     * service is unbound, never after status 2.
     */
    fun connectToDevice(deviceAddress: String, autoConnect: Boolean, cancelDelayRetry: Boolean = false, onStartConnected: (() -> Unit)? = null) {
        // 取消可能存在的旧连接任务
        connectJobs[deviceAddress]?.let { job ->
            job.cancel()
            // Any older pending job for this address is cancelled first, so each call replaces the
            // previous delayed retry.
            connectJobs[deviceAddress] = null
        }
        val isServiceBound = bleManager.isReady
        // When unbound, the error is reported both through the LiveData and on EventBus before
        // binding starts; this call does not retry by itself.
        if (!isServiceBound) {
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.Error(deviceAddress, "蓝牙服务未绑定")
            }
            EventBus.getDefault().post(DeviceState.Error(deviceAddress, "蓝牙服务未绑定"))
            // bindBleService binds the service, so the next call can proceed
            // once it is ready.
            bindBleService()
            onStartConnected?.invoke()
            return
        }

        // The blank check comes after the binding check, so a blank address still triggers a bind
        // when the service is down.
        if (deviceAddress.isBlank()) return

        // 防止并发连接同一个 mac
        if (connectingFlags[deviceAddress] == true) {
            return
        }

        // 如果已经连接，不重复连接
        if (cancelDelayRetry && bleManager.service?.isDeviceConnected(deviceAddress) == true) {
            // Within this class only connectInBackground passes true; a call with the default
            // false goes on to connect even when the device is already connected.
            connectingFlags[deviceAddress] = false
            return
        }

        val now = System.currentTimeMillis()
        val last = lastConnectTimes[deviceAddress] ?: 0L
        // Example: disconnectDevice recorded t = 10000 and this call comes at t = 13000. Since
        // 3000 < 7000, the connect is deferred by 6000 ms to about t = 19000. With no recorded
        // time, last is 0 and the connect runs at once.
        val shouldDelayRetry = (now - last) < reconnectIntervalMs

        if (shouldDelayRetry) {
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.Connecting(deviceAddress)
            }
            EventBus.getDefault().post(DeviceState.Connecting(deviceAddress))
            // The delayed job clears the flag and its own map entry before connecting, so another
            // connectToDevice call can start while this one is in flight. cancelConnect or the
            // disconnect callback can cancel it during the delay.
            val job = viewModelScope.launch {
                delay(6000)
                connectingFlags[deviceAddress] = false
                connectJobs[deviceAddress] = null
                // connect() 结果：0 表示失败，2 表示正在连接
                val status = bleManager.connect(deviceAddress, autoConnect)
                // Status values other than 2 and 0 fall through with no state change.
                when (status) {
                    2 -> {
                        // 切换到主线程更新 StateFlow
                        viewModelScope.launch {
                            val list = getDeviceList().map {
                                if (it.macAddress == deviceAddress && it.status != DeviceStatus.CONNECTING) it.copy(status = DeviceStatus.CONNECTING) else it
                            }
                            withContext(Dispatchers.Main) {
                                devicesFlow.value = list
                            }
                        }
                    }
                    0 -> {
                        viewModelScope.launch(Dispatchers.Main) {
                            stateLiveData.value = DeviceState.Error(deviceAddress, "连接设备失败")
                        }
                        EventBus.getDefault().post(DeviceState.Error(deviceAddress, "连接设备失败"))
                        onStartConnected?.invoke()
                    }
                }
            }
            connectJobs[deviceAddress] = job
            return
        }

        // The flag covers only the synchronous connect call below and is reset at the end of this
        // method whatever the status. Calls on other threads, such as connectInBackground on IO,
        // can still overlap outside that window.
        connectingFlags[deviceAddress] = true
        val status = bleManager.connect(deviceAddress, autoConnect)
        when (status) {
            2 -> {
                viewModelScope.launch(Dispatchers.Main) {
                    stateLiveData.value = DeviceState.Connecting(deviceAddress)
                }
                EventBus.getDefault().post(DeviceState.Connecting(deviceAddress))
                // 切换到主线程更新 StateFlow
                viewModelScope.launch {
                    val list = getDeviceList().map {
                        if (it.macAddress == deviceAddress && it.status != DeviceStatus.CONNECTING) it.copy(status = DeviceStatus.CONNECTING) else it
                    }
                    withContext(Dispatchers.Main) {
                        devicesFlow.value = list
                    }
                }
            }
            0 -> {
                viewModelScope.launch(Dispatchers.Main) {
                    stateLiveData.value = DeviceState.Error(deviceAddress, "连接设备失败")
                }
                EventBus.getDefault().post(DeviceState.Error(deviceAddress, "连接设备失败"))
                onStartConnected?.invoke()
            }
        }
        connectingFlags[deviceAddress] = false
    }

    /**
     * Disconnects, raises deleteFlow on Main, then deletes the row by id; the list shrinks when
     * getAllDevices emits again through the collector in init. No disconnect time is recorded
     * here, so the reconnect throttle does not apply afterwards.
     */
    fun deleteDevice(device: VeldaVelDevice) {
        val deviceAddress = device.macAddress
        // 删除前先断开连接
        bleManager.service?.disconnect(deviceAddress)

        viewModelScope.launch {
            // 切换到主线程更新 StateFlow
            withContext(Dispatchers.Main) {
                deleteFlow.value = true
            }
            deviceDao.deleteDevice(device.id)
        }
    }

    /**
     * The time is recorded only for a connected device, so disconnecting an idle device does not
     * delay its next connect. The list and LiveData changes come from the onDisconnectedAddress
     * callback, not from this method.
     */
    fun disconnectDevice(deviceAddress: String) {
        if (!bleManager.isReady) {
            bindBleService()
            return
        }
        // 主动断开，记录断开时间用于防止短时间内重连
        if (bleManager.service?.isDeviceConnected(deviceAddress) == true) {
            lastConnectTimes[deviceAddress] = System.currentTimeMillis()
        }
        bleManager.service?.disconnect(deviceAddress)
    }

    /**
     * Only an attempt the manager reports as CONNECTING is disconnected, and reloadDevices then
     * turns every CONNECTING entry in the list OFFLINE, not just this address. Pending delayed
     * jobs are cancelled in any state, so a cancelled retry from connectToDevice never connects.
     */
    fun cancelConnect(deviceAddress: String) {
        if (!bleManager.isReady) {
            bindBleService()
            return
        }
        if (deviceAddress.isBlank()) return
        val state = bleManager.getConnectionState(deviceAddress)
        if (state == BluetoothLeService.ConnectionState.CONNECTING) {
            // 主动断开以取消正在进行的连接
            bleManager.service?.disconnect(deviceAddress)
            reloadDevices()
        }
        // 取消延迟或挂起的连接任务
        connectJobs[deviceAddress]?.let { job ->
            job.cancel()
            connectJobs.remove(deviceAddress)
        }
    }

    /**
     * A blank id or name is ignored; the new name reaches the list only through the database
     * collector in init.
     */
    fun editDeviceName(deviceId: String, name: String) {
        if (deviceId.isBlank() || name.isBlank()) return

        viewModelScope.launch {
            deviceDao.updateCustomName(deviceId, name)
        }
    }

    /**
     * The user's answer comes back through the launcher's own callback; this method only reports a
     * SecurityException, as BluetoothNoEnablePermission.
     */
    fun enableBluetooth(launcher: ActivityResultLauncher<Intent>) {
        try {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            launcher.launch(enableBtIntent)
        } catch (e: SecurityException) {
            viewModelScope.launch(Dispatchers.Main) {
                stateLiveData.value = DeviceState.BluetoothNoEnablePermission
            }
        }
    }

    /**
     * Uses the in-memory list whenever it is non-empty and calls the listener at once on the
     * caller's thread. It passes null if the address is not in the list, even when the database
     * holds it. Only an empty list falls back to the database, and then the listener runs on Main.
     */
    fun findDeviceByMac(address: String, listener: (VeldaVelDevice?) -> Unit) {
        if (devicesFlow.value.isNotEmpty()) {
            devicesFlow.value.find { it.macAddress == address }.also(listener)
            return
        }
        viewModelScope.launch {
            val device = deviceDao.findDeviceByMac(address)
            withContext(Dispatchers.Main) {
                listener(device)
            }
        }
    }

    /**
     * Snapshot of the current list; a coroutine launched earlier may replace it at any time.
     */
    fun getDeviceList() = devicesFlow.value

    /**
     * Does nothing for an address the service does not report as connected. Both branches build a
     * type 0x24 packet through BluetoothLeService.buildPacket; autoSend adds a single 0x00 payload
     * byte, and the packet is sent without double write.
     */
    fun sendCommand36(deviceAddress: String, autoSend: Boolean) {
        if (!isConnected(deviceAddress)) return
        if (autoSend) {
            val payload = byteArrayOf(0x00)
            val packet = BluetoothLeService.buildPacket(0x24.toByte(), payload)
            sendPacket(deviceAddress, packet, false)
            packet.joinToString(" ") { "%02X".format(it) }
        } else {
            val packet = BluetoothLeService.buildPacket(0x24.toByte())
            sendPacket(deviceAddress, packet, false)
            packet.joinToString(" ") { "%02X".format(it) }
        }
    }

    internal val stepsDao: StepsDao = application.stepsDao

    private val sequenceCounter = AtomicInteger(0)
    /**
     * Low 8 bits of a rising counter: the first call gives 1, the 255th 0xFF, the 256th 0, and the
     * cycle repeats. toByte keeps the low 8 bits, so the cycle continues after the Int counter
     * wraps negative, and concurrent callers each get a distinct counter value.
     */
    fun nextSequenceNumber(): Byte = (sequenceCounter.incrementAndGet() % 0x100).toByte()

    /**
     * False when no service is bound.
     */
    fun isConnected(deviceAddress: String): Boolean {
        return bleManager.service?.isDeviceConnected(deviceAddress) ?: false
    }

    /**
     * Validates the packet checksum: the sum of bytes 0..n-2 modulo 256
     * must equal the last byte of the packet. An empty packet is invalid.
     */
    private fun isChecksumValid(packet: ByteArray): Boolean {
        // Typical response format: [0xA5,0xA5,0x3,<cmd>,<len>,...,<checksum>]
        if (packet.isEmpty()) return false
        // Example: for bytes 0x10, 0x20, 0xF0, 0x20 the first three sum to 288, and 288 % 256 = 32
        // = 0x20 matches the last byte, so the check passes.
        val checksumIndex = packet.size - 1
        var sum = 0
        for (i in 0 until checksumIndex) {
            sum += (packet[i].toInt() and 0xFF)
        }
        val computed = sum % 256
        val provided = packet[packet.size - 1].toInt() and 0xFF
        return computed == provided
    }

    private fun logChecksumMismatch(packet: ByteArray) {
        if (packet.isNotEmpty()) {
            val checksumIndex = packet.size - 1
            var sum = 0
            for (i in 0 until checksumIndex) sum += (packet[i].toInt() and 0xFF)
            val computed = sum % 256
            val computedHex = computed.toString(16)
            val providedHex = String.format("%02X", packet[packet.size - 1])
        }
    }

    // 提示
    private fun showPumpFinishTip(deviceAddress: String) {
        // Looks up the first list entry for the address. A time of 10 posts PumpFinishMode
        // carrying 11, while a time of 6 or less, or an address not in the list, posts nothing.
        viewModelScope.launch {
            val list = getDeviceList()
            for (it in list) {
                if (it.macAddress != deviceAddress) continue
                if (it.time > 6) {
                    EventBus.getDefault().post(PumpFinishMode(it.time + 1, it.name, it.macAddress))
                }
                break
            }
        }
    }

    /**
     * The early-return paths in the scan, connect, disconnect and cancel methods all go through
     * here.
     */
    private fun bindBleService() {
        bleManager.bind()
    }

    /**
     * Scanning is set right away while the service call waits 500 ms, so the UI shows Scanning
     * just before the scan starts; scanPeriod reaches the service unchanged.
     */
    fun startScan(scanPeriod: Long) {
        if (!bleManager.isReady) {
            bindBleService()
            return
        }
        viewModelScope.launch {
            delay(500)
            bleManager.service?.startScan(scanPeriod)
        }
        viewModelScope.launch(Dispatchers.Main) {
            stateLiveData.value = DeviceState.Scanning
        }
    }

    /**
     * Unlike startScan, the stop is sent at once and ScanStopped is posted after it.
     */
    fun stopScan() {
        if (!bleManager.isReady) {
            bindBleService()
            return
        }
        bleManager.service?.stopScan()
        viewModelScope.launch(Dispatchers.Main) {
            stateLiveData.value = DeviceState.ScanStopped
        }
    }

    /**
     * 更新设备状态
     */
    private fun updateDeviceStatus(deviceAddress: String, status: DeviceStatus) {
        // Waits 200 ms, then maps the list as it is at that moment, so changes made during the
        // delay are kept. Only an entry whose status differs is copied; the others keep their
        // instances.
        viewModelScope.launch {
            delay(200)
            // 切换到主线程更新 StateFlow
            val list = getDeviceList().map { if (it.macAddress == deviceAddress && it.status != status) it.copy(status = status) else it }
            withContext(Dispatchers.Main) {
                devicesFlow.value = list
            }
        }
    }

    // 将设备标记为离线
    private fun updateDeviceStatus(deviceAddress: String) {
        // Same as the overload above with OFFLINE fixed; the run-status handlers call it when
        // power state is 0.
        viewModelScope.launch {
            delay(200)
            val list = getDeviceList().map { if (it.macAddress == deviceAddress && it.status != DeviceStatus.OFFLINE) it.copy(status = DeviceStatus.OFFLINE) else it }
            withContext(Dispatchers.Main) {
                devicesFlow.value = list
            }
        }
    }

    fun connectInBackground(deviceAddress: String, isForce: Boolean) {
        // Runs connectToDevice off the main thread with cancelDelayRetry set to true, so an
        // address the service already reports as connected is left alone; isForce is passed on as
        // autoConnect.
        viewModelScope.launch(Dispatchers.IO) {
            connectToDevice(deviceAddress, isForce, true)
        }
    }

    companion object {
        const val REQUEST_ENABLE_BT = 1003

        fun isBluetoothEnabled(): Boolean {
            // False on hardware with no adapter, where getDefaultAdapter returns null.
            val adapter = BluetoothAdapter.getDefaultAdapter()
            return adapter != null && adapter.isEnabled
        }

        /**
         * The result arrives in the activity's onActivityResult with REQUEST_ENABLE_BT; a
         * SecurityException is swallowed and the request does nothing.
         */
        fun requestEnableBluetooth(activity: Activity) {
            try {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
            } catch (e: SecurityException) {
                // 处理权限未经授予的情况
            }
        }
    }

    /**
     * Keyed by MAC address, unlike editDeviceName, which uses the row id; a blank address is
     * ignored.
     */
    fun updateDirection(deviceAddress: String, direction: DeviceDirection) {
        if (deviceAddress.isBlank()) return
        viewModelScope.launch {
            // Persist direction into local DB.
            deviceDao.updateDirection(deviceAddress, direction)
        }
    }

    /**
     * 重新加载设备列表
     */
    fun reloadDevices() {
        // Does not query the database. It resets every CONNECTING entry in the in-memory list to
        // OFFLINE, which is how cancelConnect clears the connecting state.
        viewModelScope.launch {
            val list = getDeviceList().map { if (it.status == DeviceStatus.CONNECTING) it.copy(status = DeviceStatus.OFFLINE) else it }
            withContext(Dispatchers.Main) {
                devicesFlow.value = list
            }
        }
    }
}
