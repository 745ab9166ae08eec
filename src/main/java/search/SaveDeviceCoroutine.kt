/*
 * Builds the coroutine block that runs once a pump has connected. It marks the pump's row
 * connected and saves a copy of it, OFFLINE and stamped with the current time, without waiting for
 * the insert. It adds to the activity's addedCount, then either hands the address and alias back
 * to the screen that asked for a pump or opens the model's control screen. For models without
 * their own page, it looks through the other saved pumps of the same name to fill in a left and a
 * right address. The block changes SearchActivity's connecting flag and addedCount, and it closes
 * the activity on every path except an unknown model.
 */
package search

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.devicemgr.InsertDeviceTask
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import common.ToastUtils
import devices.DeviceCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A pump is connected (and, where its model asks for it, authenticated): the row shows it
 * connected, the pump is saved, and the screen hands it back to the screen that asked for one
 * (opened with deviceName) or opens the model's control screen.
 */
fun SaveDeviceCoroutine(activity: SearchActivity, device: VeldaVelDevice): suspend CoroutineScope.() -> Unit = {
    val currentActivity = activity
    currentActivity.connecting = false

    val connectedDevice = device
    currentActivity.deviceAdapter?.updateStatus(
        connectedDevice,
        DeviceStatus.CONNECTED
    )

    val savedDevice = connectedDevice.copy(
        createTime = ToastUtils.currentTimeMillis(),
        lastConnectedTime = ToastUtils.currentTimeMillis(),
        status = DeviceStatus.OFFLINE
    )

    val deviceManager = currentActivity.bluetoothManager
    deviceManager.viewModelScope.launch {
        // The insert is launched in deviceManager's viewModelScope rather than in this block, so
        // nothing after this line waits for it to be stored.
        InsertDeviceTask(deviceManager, savedDevice).run()
    }

    currentActivity.addedCount++

    if (!currentActivity.deviceName.isBlank()) {
        // A non-blank deviceName means another screen opened the search to pick a pump, so the
        // pump goes back as a result under "deviceAddress" and "alias" instead of opening a
        // control screen.
        val resultIntent = Intent()
        resultIntent.putExtra("deviceAddress", connectedDevice.macAddress)
        resultIntent.putExtra("alias", connectedDevice.alias)
        currentActivity.setResult(Activity.RESULT_OK, resultIntent)
        currentActivity.finish()
    } else {
        val deviceKey = connectedDevice.name
        // The pump's name is the catalog key; an unknown name ends in the error toast below, and
        // the screen stays open.
        val deviceSpec = DeviceCatalog.findDevice(deviceKey)

        if (deviceSpec != null) {
            currentActivity.binding?.radarView?.stopPulseAnimators(false)

            val hasControlPage = deviceSpec.hasControlPage
            val controlPageName = deviceSpec.controlActivity

            if (hasControlPage) {
                // The catalog names a class in the control package by its simple name;
                // Class.forName throws ClassNotFoundException if that class does not exist.
                val controlPageClass = Class.forName("com.rentelio.veldavel.ui.activity.control.$controlPageName")
                val intent = Intent(currentActivity, controlPageClass)
                intent.putExtra("deviceName", connectedDevice.name)
                intent.putExtra("deviceAlias", connectedDevice.displayName)
                intent.putExtra("deviceAddress", connectedDevice.macAddress)
                currentActivity.startActivity(intent)
                currentActivity.finish()
            } else {
                // Collects the other saved pumps with the same model name. Rows with the connected
                // pump's id are skipped, so the pump cannot be paired with itself.
                val allDevices = deviceManager.getDeviceList()
                val sameNameDevices = ArrayList<VeldaVelDevice>()
                var idx = 0
                while (idx < allDevices.size) {
                    val d = allDevices[idx]
                    if (d.name == connectedDevice.name) {
                        if (d.id != connectedDevice.id) {
                            sameNameDevices.add(d)
                        }
                    }
                    idx++
                }

                sameNameDevices.toString()
                val hasSameNameDevices = sameNameDevices.isNotEmpty()

                var leftAddress = ""
                var rightAddress = ""
                var needExtraHandling = false
                // 需要补齐的另一侧方向
                var direction = DeviceDirection.UNKNOWN
                // 没有任何可配对的设备时为true
                var onlyConnectedDevice = false

                // With no other pump of that name, only the connected pump's own side is filled:
                // RIGHT goes to rightAddress, while LEFT and UNKNOWN go to leftAddress. The other
                // address is sent as "".
                if (!hasSameNameDevices) {
                    if (connectedDevice.direction == DeviceDirection.RIGHT) {
                        rightAddress = connectedDevice.macAddress
                    } else {
                        leftAddress = connectedDevice.macAddress
                    }
                } else {
                    val connectedDirection = connectedDevice.direction
                    // A pump that knows its side fills that side, and direction is set to the
                    // opposite side, which the step below fills.
                    if (connectedDirection == DeviceDirection.RIGHT) {
                        rightAddress = connectedDevice.macAddress
                        direction = DeviceDirection.LEFT
                    } else {
                        if (connectedDevice.direction == DeviceDirection.LEFT) {
                            leftAddress = connectedDevice.macAddress
                            direction = DeviceDirection.RIGHT
                        } else {
                            // 检查是否有LEFT方向的设备
                            var leftDevices = ArrayList<VeldaVelDevice>()
                            var idx2 = 0
                            while (idx2 < sameNameDevices.size) {
                                val d2 = sameNameDevices[idx2]
                                if (d2.direction == DeviceDirection.LEFT) {
                                    leftDevices.add(d2)
                                }
                                idx2++
                            }

                            if (leftDevices.isNotEmpty()) {
                                // 使用LEFT设备的地址作为左侧，当前设备作为右侧
                                leftAddress = leftDevices[0].macAddress
                                rightAddress = connectedDevice.macAddress
                            } else {
                                // 检查是否有RIGHT方向的设备
                                var rightDevices = ArrayList<VeldaVelDevice>()
                                var idx3 = 0
                                while (idx3 < sameNameDevices.size) {
                                    val d3 = sameNameDevices[idx3]
                                    if (d3.direction == DeviceDirection.RIGHT) {
                                        rightDevices.add(d3)
                                    }
                                    idx3++
                                }

                                if (rightDevices.isNotEmpty()) {
                                    // 使用当前设备作为左侧，RIGHT设备的地址作为右侧
                                    leftAddress = connectedDevice.macAddress
                                    rightAddress = rightDevices[0].macAddress
                                } else {
                                    // 按创建时间过滤：不早于当前设备的设备
                                    var newerDevices = ArrayList<VeldaVelDevice>()
                                    var idx4 = 0
                                    while (idx4 < sameNameDevices.size) {
                                        val d4 = sameNameDevices[idx4]
                                        // The comparison uses connectedDevice.createTime, which is
                                        // the value from before the copy above stamped the current
                                        // time. Example: the connected pump has createTime 5, and
                                        // the others are B (UNKNOWN, 3) and C (UNKNOWN, 8). C
                                        // counts as newer, so left is the connected pump and right
                                        // is C.
                                        if (d4.createTime >= connectedDevice.createTime) {
                                            newerDevices.add(d4)
                                        }
                                        idx4++
                                    }

                                    if (newerDevices.isNotEmpty()) {
                                        // 使用当前设备作为左侧，更新的设备作为右侧
                                        leftAddress = connectedDevice.macAddress
                                        rightAddress = newerDevices[0].macAddress
                                    } else {
                                        // 按创建时间过滤：比当前设备更旧的设备
                                        var olderDevices = ArrayList<VeldaVelDevice>()
                                        var idx5 = 0
                                        while (idx5 < sameNameDevices.size) {
                                            val d5 = sameNameDevices[idx5]
                                            if (d5.createTime < connectedDevice.createTime) {
                                                olderDevices.add(d5)
                                            }
                                            idx5++
                                        }

                                        if (olderDevices.isNotEmpty()) {
                                            // 使用旧设备作为左侧，当前设备作为右侧
                                            leftAddress = olderDevices[0].macAddress
                                            rightAddress = connectedDevice.macAddress
                                        } else {
                                            // 都没找到，使用当前设备
                                            leftAddress = connectedDevice.macAddress
                                            onlyConnectedDevice = true
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // When the addresses are non-empty, this is true only after the LEFT and RIGHT
                    // cases, which leave one side blank. The unknown-side cases either set both
                    // addresses or set onlyConnectedDevice.
                    needExtraHandling = (leftAddress.isBlank() || rightAddress.isBlank()) && !onlyConnectedDevice
                }

                // 如果需要额外处理
                if (needExtraHandling) {
                    // Fills the blank side with the first same-name pump that faces direction. If
                    // none does, the first same-name pump is used whatever its side. Example: the
                    // connected pump is RIGHT and the others are [A UNKNOWN, B LEFT], so left
                    // becomes B; with only [A UNKNOWN], left becomes A.
                    var targetDevices = ArrayList<VeldaVelDevice>()
                    var idx6 = 0
                    while (idx6 < sameNameDevices.size) {
                        val d6 = sameNameDevices[idx6]
                        if (d6.direction == direction) {
                            targetDevices.add(d6)
                        }
                        idx6++
                    }

                    if (targetDevices.isNotEmpty()) {
                        // 找到目标方向的设备，使用第一个设备的地址
                        if (direction == DeviceDirection.LEFT) {
                            leftAddress = targetDevices[0].macAddress
                        } else {
                            rightAddress = targetDevices[0].macAddress
                        }
                    } else {
                        // 没找到，使用列表第一个设备
                        if (direction == DeviceDirection.LEFT) {
                            // sameNameDevices is non-empty here, because needExtraHandling is only
                            // set in the branch where same-name pumps exist.
                            leftAddress = sameNameDevices[0].macAddress
                        } else {
                            rightAddress = sameNameDevices[0].macAddress
                        }
                    }
                }

                // 构建并启动控制页面Intent
                val pageClass = Class.forName("com.rentelio.veldavel.ui.activity.control.$controlPageName")
                // This page gets the connected address plus both side addresses, either of which
                // may be "". Unlike the other branch, no deviceAlias is passed.
                val intent = Intent(currentActivity, pageClass)
                intent.putExtra("deviceName", connectedDevice.name)
                intent.putExtra("deviceAddress", connectedDevice.macAddress)
                intent.putExtra("leftDeviceAddress", leftAddress)
                intent.putExtra("rightDeviceAddress", rightAddress)
                currentActivity.startActivity(intent)
                currentActivity.finish()
            }
        } else {
            // Reached when the model is not in the catalog. The pump has already been saved and
            // counted above, and the screen stays open.
            val errorMsg = currentActivity.getString(R.string.device_info_errortip)
            ToastUtils.showToast(errorMsg)
        }
    }
}
