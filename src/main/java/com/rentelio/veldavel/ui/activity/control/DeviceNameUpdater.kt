/*
 * Applies a confirmed rename. It closes the dialog, updates whichever of the activity's left or
 * right name rows belongs to this device's MAC, and forwards the device id and new name to the
 * Bluetooth manager.
 */
package com.rentelio.veldavel.ui.activity.control

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice

/**
 * 设备重命名对话框回调。
 *
 * <p>用户确认新名后：
 * <ol>
 *   <li>关闭对话框；</li>
 *   <li>根据 MAC 找到对应的状态行并更新 UI；</li>
 *   <li>把新名称交给蓝牙管理器。</li>
 * </ol>
 */
internal class DeviceNameUpdater(
    private val device: VeldaVelDevice,
    private val activity: MZ512ControlActivity
) : (AlertDialog, String) -> Unit {

    override fun invoke(dialog: AlertDialog, newName: String) {
        dialog.dismiss()
        // The left address is checked first, so if both side addresses equal this MAC, only the
        // left row is updated.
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
