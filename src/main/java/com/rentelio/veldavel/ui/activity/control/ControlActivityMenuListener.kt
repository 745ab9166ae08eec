/*
 * Handles item picks from the per-device popup menu of the two-device control screen, using the
 * device resolved from menuTargetAddress. Item 0 reconnects that device through
 * deviceManager.connectToDevice after permission and Bluetooth checks. Item 1 opens a rename
 * dialog, and item 2 passes the device to ControlActivity.onDeviceRemovedConfirm.
 */
package com.rentelio.veldavel.ui.activity.control

import app.veldavel.AlertDialogs
import app.ui.SpinnerPopupWindow
import common.ToastUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.mgr.DeviceViewModel

/**
 * The device comes from the MAC in menuTargetAddress, and every item needs it, so a missing device stops
 * all of them with a toast.
 */
class ControlActivityMenuListener(private val activity: ControlActivity) : SpinnerPopupWindow.OnItemSelectListener {

    override fun onItemSelected(
        position: Int,
        label: String
    ) {
        val macAddress = activity.menuTargetAddress
        val device = ControlActivity.findDeviceByMac(activity, macAddress)

        if (device == null) {
            ToastUtils.showToast(activity.getString(R.string.no_device))
            return
        }

        // Positions above 2 match no branch and do nothing after the lookup.
        when (position) {
            0 -> {
                // Permission is checked before Bluetooth state, and either failure returns without
                // calling connectToDevice.
                if (!activity.deviceManager.hasBluetoothPermission()) {
                    activity.requestBluetoothPermissions()
                    return
                }
                if (!DeviceViewModel.isBluetoothEnabled()) {
                    activity.showReconnectPrompt()
                    return
                }

                val addr = device.macAddress
                // autoConnect follows the profile's usesNewProtocol and is false when
                // deviceProfile2 is null. The onStartConnected callback, when invoked, calls
                // ControlActivity.showConnectFailed.
                activity.deviceManager.connectToDevice(
                    deviceAddress = addr,
                    autoConnect = activity.deviceProfile2?.usesNewProtocol ?: false,
                    cancelDelayRetry = true,
                    onStartConnected = ControlActivityReconnectAction(activity)
                )
            }
            1 -> {
                val title = activity.getString(R.string.edit_name_tit)
                val rawInput = activity.getString(R.string.edit_name_input)
                val current = device.displayName
                val empty = activity.getString(R.string.edit_name_input_empty)
                // The callback relabels the matching left or right panel and saves the name
                // through editDeviceName.
                val callback = ControlActivityRenameDialogCallback(device, activity)

                activity.activeDialog = AlertDialogs.showInputDialog(
                    activity,
                    title,
                    rawInput,
                    current,
                    null,
                    null,
                    empty,
                    callback,
                    null
                )
            }
            2 -> {
                ControlActivity.onDeviceRemovedConfirm(device, activity)
            }
        }
    }
}
