/*
 * Handles item picks from the DB6030 control screen's popup menu. Items 0 and 1 open the about
 * page and the connect help dialog. Items 2 to 4 first look up, in deviceViewModel's list, the
 * device whose MAC equals activity.deviceAddress, and they show a no-device toast if none matches.
 * Item 2 reconnects after permission and Bluetooth checks, item 3 opens a rename dialog using
 * DB6030ControlRenameDialogCallback, and item 4 opens a delete confirmation wired to
 * DisconnectDialogAction. Each dialog opened here is stored in connectFailDialog, which replaces
 * the previous reference.
 */
package com.rentelio.veldavel.ui.activity.control

import android.content.Intent
import app.veldavel.AlertDialogs
import app.veldavel.ConnectHelpDialog
import app.control.DisconnectDialogAction
import app.ui.SpinnerPopupWindow
import common.ToastUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.web.WebActivity
import com.rentelio.veldavel.mgr.DeviceViewModel
import app.veldavel.BackendSettings

class DB6030ControlMenuListener(
    private val activity: DB6030ControlActivity
) : SpinnerPopupWindow.OnItemSelectListener {

    override fun onItemSelected(index: Int, title: String) {
        when (index) {
            0 -> {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("title", activity.getString(R.string.about_us))
                intent.putExtra("showRefreshItem", true)
                // For example, a deviceName of D1 gives baseUrl followed by /h5/about_D1.html,
                // with the name appended unencoded.
                val url = BackendSettings.baseUrl + "/h5/about_" + activity.deviceName + ".html"
                intent.putExtra("url", url)
                activity.startActivity(intent)
                activity.isStarted = true
            }
            1 -> {
                // The dialog is kept in connectFailDialog, as in the AMT menu.
                activity.connectFailDialog = ConnectHelpDialog.showConnectHelpDialog(
                    activity,
                    false
                )
            }
            else -> {
                val deviceId = activity.deviceAddress
                // Only the first matching MAC is used. Indexes above 4 pass this lookup and then
                // do nothing.
                val device = activity.deviceViewModel.getDeviceList().find {
                    it.macAddress == deviceId
                }

                if (device == null) {
                    ToastUtils.showToast(activity.getString(R.string.no_device))
                    return
                }

                when (index) {
                    2 -> {
                        // Each failing check returns early, leaving the status text and the
                        // connection untouched.
                        if (!activity.deviceViewModel.hasBluetoothPermission()) {
                            activity.requestBluetoothPermissions()
                            return
                        }
                        if (!DeviceViewModel.isBluetoothEnabled()) {
                            activity.showBluetoothOffDialog()
                            return
                        }

                        // Clears awaitingRecordSheet before connecting, so this manual reconnect is not
                        // held back by a record sheet still pending.
                        activity.awaitingRecordSheet = false
                        // The status shows connecting before connectIfNeeded runs, and this
                        // listener does not set it back afterwards.
                        activity.binding?.statusText?.text = activity.getString(R.string.device_connecting)
                        activity.connectIfNeeded()
                    }
                    3 -> {
                        val title = activity.getString(R.string.edit_name_tit)
                        val rawInput = activity.getString(R.string.edit_name_input)
                        val current = device.displayName
                        val empty = activity.getString(R.string.edit_name_input_empty)
                        // The callback updates the shown name only while the device is still the
                        // screen's device, then saves it through deviceViewModel.
                        val callback = DB6030ControlRenameDialogCallback(device, activity)

                        activity.connectFailDialog = AlertDialogs.showInputDialog(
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
                    4 -> {
                        // A null binding or null text gives an empty name, so the delete message
                        // is still formatted.
                        val deviceName = activity.binding?.deviceNameText?.text ?: ""
                        val message = activity.getString(R.string.delete_tip2, deviceName)

                        // The delete dialog is given this action, built with the found device and
                        // the activity.
                        val deleteAction = DisconnectDialogAction(device, activity)

                        activity.connectFailDialog = AlertDialogs.showDeleteDialog(
                            activity,
                            message,
                            true,
                            deleteAction
                        )
                    }
                }
            }
        }
    }
}
