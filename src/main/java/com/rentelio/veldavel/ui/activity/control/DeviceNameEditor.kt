/*
 * Handles the text confirmed in a rename dialog. It closes the dialog, shows the new name on the
 * left or right row whose address equals the device's MAC, and passes the device id and new name
 * to the Bluetooth manager.
 */
package com.rentelio.veldavel.ui.activity.control

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

/**
 * 编辑单设备名称的回调。
 *
 * <p>用户点击"完成"后会触发此回调。这里负责：
 * <ul>
 *   <li>关闭对话框；</li>
 *   <li>把新名称写入界面状态行（左/右）；</li>
 *   <li>把新名称交给蓝牙管理器。</li>
 * </ul>
 */
internal class DeviceNameEditor(
    private val device: VeldaVelDevice,
    private val activity: MZ512ControlActivity
) : (AlertDialog, String) -> Unit {

    override fun invoke(dialog: AlertDialog, newName: String) {
        dialog.dismiss()
        // If the MAC matches neither side address or the binding is null, nameText stays null and
        // only the manager call runs.
        val nameText: TextView? = when (device.macAddress) {
            activity.leftDeviceAddress -> activity.binding?.leftItem?.nameText
            activity.rightDeviceAddress -> activity.binding?.rightItem?.nameText
            else -> null
        }
        nameText?.text = newName
        activity.bluetoothManager.editDeviceName(device.id, newName)
        Unit
    }
}
