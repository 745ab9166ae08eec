/*
 * Handles Bluetooth device state events for the search screen, reading and changing the activity's
 * shared fields: selectedMac, connecting, the timers, the dialogs and the device adapter.
 * Connection events count only when they name the currently selected address. A successful
 * connection leads to one of three paths: an unknown device is disconnected, a device needing auth
 * gets an auth packet and authTimer is armed, or the device is saved after a short delay. Errors
 * and disconnects mark the device offline and clear the connecting flag. Service-ready and
 * scan-failure events restart scanning while the activity reports it is scanning.
 */
package search

import androidx.lifecycle.lifecycleScope
import app.veldavel.AuthData
import app.veldavel.ChecksumUtils
import app.devicemgr.ByteToHexFormatter
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.ToastUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random

/**
 * Works as a plain (DeviceState) -> Unit callback, so it can be passed wherever such a listener is
 * expected; it keeps no state of its own.
 */
class DeviceStateHandler(
    private val activity: SearchActivity
) : Function1<DeviceState, Unit> {

    override fun invoke(state: DeviceState) {
        when (state) {
            is DeviceState.Connected -> {
                val currentActivity = activity
                // Events for any other address are ignored, so a late callback from an earlier
                // device cannot cancel the timer or dialog of the current attempt.
                if (state.deviceAddress == currentActivity.selectedMac) {
                    currentActivity.connectTimer.cancel()
                    if (currentActivity.connectFailedDialog.isShowing) {
                        currentActivity.connectFailedDialog.dismiss()
                    }

                    val device = currentActivity.deviceAdapter?.findByAddress(currentActivity.selectedMac)
                    val bluetoothService = currentActivity.bluetoothManager

                    // A connected device that the adapter does not list is disconnected instead of
                    // being kept.
                    if (device == null) {
                        bluetoothService.disconnectDevice(currentActivity.selectedMac)
                    } else if (device.isNeedAuth) {
                        // msgId falls in 3..254 and fits one unsigned byte; randomDigit is always
                        // a six-digit number, 100000..999999, since upper bounds are exclusive.
                        val msgId = Random.nextInt(3, 255)
                        val randomDigit = Random.nextInt(100000, 1000000)

                        val sum = ChecksumUtils.checksum("9527") + ChecksumUtils.checksum(randomDigit.toString()) + ChecksumUtils.checksum(msgId.toString())
                        // The sum of the three checksums is reduced modulo 256, e.g. a sum of 700
                        // gives 188.
                        val randomCode = sum % 256

                        val authData = AuthData(
                            deviceAddress = currentActivity.selectedMac,
                            msgId = msgId,
                            randomDigitNumber = randomDigit,
                            code = randomCode
                        )

                        // Stored on the activity before the connection check, so it is set even
                        // when nothing is sent.
                        currentActivity.pendingAuth = authData

                        // 使用ByteBuffer将auth数据写入字节数组
                        val deviceAddress = currentActivity.selectedMac
                        val isConnected = bluetoothService.isConnected(deviceAddress)
                        if (isConnected) {
                            // Payload is four bytes: msgId, then the low three bytes of
                            // randomDigit, most significant first; six digits fit in 24 bits, e.g.
                            // 123456 = 0x01E240 gives 01 E2 40.
                            val buffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN)
                                .put(authData.msgId.toByte())
                                .put((authData.randomDigitNumber shr 16).toByte())
                                .put((authData.randomDigitNumber shr 8).toByte())
                                .put(authData.randomDigitNumber.toByte())

                            // buildPacket wraps the four-byte payload together with the byte value
                            // 38.
                            val packet = BluetoothLeService.buildPacket(
                                38.toByte(),
                                buffer.array()
                            )

                            bluetoothService.sendPacket(deviceAddress, packet, false)
                            packet.joinToString(transform = ByteToHexFormatter)

                        }

                        // The auth timer starts whether or not the packet was sent, so a skipped
                        // send still ends in AuthErrorAction when the timer finishes.
                        currentActivity.authTimer.start(
                            onFinish = AuthErrorAction(currentActivity, device)
                        )
                    } else {
                        // A device without auth is saved on the main dispatcher after 860 ms, and
                        // the save is skipped if the activity is already finishing.
                        if (!currentActivity.finishing) {
                            currentActivity.lifecycleScope.launch {
                                delay(860)
                                withContext(Dispatchers.Main, SaveDeviceCoroutine(currentActivity, device))
                            }
                        }
                    }
                }
            }
            is DeviceState.Error -> {
                if (state.deviceAddress == activity.selectedMac) {
                    // On error the device is shown offline and the connect state is cleared; the
                    // message appears only if the connect-failed dialog is not already up, so two
                    // error UIs never stack.
                    activity.deviceAdapter?.updateStatusByAddress(
                        activity.selectedMac,
                        DeviceStatus.OFFLINE
                    )
                    activity.connecting = false
                    activity.connectTimer.cancel()

                    if (!activity.connectFailedDialog.isShowing) {
                        activity.showError(state.message)
                    }
                }
            }
            is DeviceState.Disconnected -> {
                if (state.deviceAddress == activity.selectedMac) {
                    val adapter = activity.deviceAdapter

                    if (adapter != null) {
                        // 查找当前设备
                        var targetDevice: VeldaVelDevice? = null
                        // toList copies the adapter's devices, so the linear search walks a
                        // snapshot and stops at the first matching address.
                        val deviceList = adapter.devices.toList()

                        var idx = 0
                        while (idx < deviceList.size) {
                            val device = deviceList[idx]
                            if (device.macAddress == activity.selectedMac) {
                                targetDevice = device
                                break
                            }
                            idx++
                        }

                        if (targetDevice != null) {
                            // Only a device still CONNECTING is reverted to OFFLINE and toasted; a
                            // device that had connected and then dropped gets no toast.
                            if (targetDevice.status == DeviceStatus.CONNECTING) {
                                activity.deviceAdapter?.updateStatusByAddress(
                                    activity.selectedMac,
                                    DeviceStatus.OFFLINE
                                )

                                val errorMessage = activity.getString(R.string.add_err_tip)
                                ToastUtils.showToast(errorMessage)
                            }
                        }
                    }

                    // Cleared on any disconnect of the selected address, even when the adapter is
                    // null or the device is not found.
                    activity.connecting = false
                }
            }
            is DeviceState.ServiceConnectedSuccessfully -> {
                if (activity.scanning) {
                    // The stored duration is multiplied by 1000 before startScan, so a value of 10
                    // becomes 10000.
                    val duration = activity.scanDurationMs.toLong() * 1000L
                    activity.bluetoothManager.startScan(duration)
                }
            }
            is DeviceState.ScanFailed -> {
                if (activity.scanning) {
                    val bluetoothService = activity.bluetoothManager
                    // The failed scan is stopped and a new one is started with the same duration,
                    // only while the activity still reports scanning.
                    bluetoothService.stopScan()
                    val duration = activity.scanDurationMs.toLong() * 1000L
                    bluetoothService.startScan(duration)
                }
            }
            else -> {}
        }
    }
}
