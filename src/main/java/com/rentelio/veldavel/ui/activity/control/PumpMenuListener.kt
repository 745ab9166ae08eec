package com.rentelio.veldavel.ui.activity.control

import common.ToastUtils
import app.veldavel.AlertDialogs
import app.ui.SpinnerPopupWindow
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.mgr.DeviceViewModel

/**
 * MZ512 单个设备菜单的回调。
 *
 * <p>菜单项固定为：
 * <ol start="0">
 *   <li>连接</li>
 *   <li>编辑名称</li>
 *   <li>本设备取消配对</li>
 * </ol>
 */
internal class PumpMenuListener(
    private val activity: MZ512ControlActivity
) : SpinnerPopupWindow.OnItemSelectListener {

    /**
     * The target device is looked up from activity.menuTargetAddress; every menu index needs it, so a
     * missing device shows a toast and nothing else runs.
     */
    override fun onItemSelected(index: Int, label: String) {
        val device: VeldaVelDevice? =
            MZ512ControlActivity.findDeviceByMac(activity, activity.menuTargetAddress)
        if (device == null) {
            ToastUtils.showToast(activity.getString(R.string.no_device))
            return
        }
        when (index) {
            // Permission is checked before the adapter state: without permission the request is
            // made and the enabled check never runs.
            0 -> if (activity.bluetoothManager.hasBluetoothPermission()) {
                if (DeviceViewModel.isBluetoothEnabled()) {
                    val model = activity.modelInfo
                    // usesNewProtocol falls back to false when modelInfo is null; the retry action
                    // is tied to this activity.
                    activity.bluetoothManager.connectToDevice(
                        device.macAddress,
                        model?.usesNewProtocol ?: false,
                        true,
                        MZ512ControlRetryAction(activity)
                    )
                } else {
                    activity.showReconnectDialog()
                }
            } else {
                activity.requestBluetoothPermissions()
            }
            1 -> {
                val dialogTitle = activity.getString(R.string.edit_name_tit)
                val hint = activity.getString(R.string.edit_name_input)
                val emptyHint = activity.getString(R.string.edit_name_input_empty)
                // The dialog is kept in currentDialog, and the field holding the device's current
                // name is filled in ahead of time.
                activity.currentDialog = AlertDialogs.showInputDialog(
                    activity,
                    dialogTitle,
                    hint,
                    device.displayName,
                    null,
                    null,
                    emptyHint,
                    DeviceNameUpdater(device, activity),
                    null
                )
            }
            // Deletion is only requested here; the confirm step is handled by the activity.
            2 -> MZ512ControlActivity.confirmDeleteDevice(device, activity)
            else -> Unit
        }
    }
}
