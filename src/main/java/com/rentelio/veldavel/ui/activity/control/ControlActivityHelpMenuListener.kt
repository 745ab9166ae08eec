/*
 * Handles item picks from the help popup menu of the two-device control screen. Items 0 and 1 open
 * web or help screens without needing a device. Items 2 to 4 need the device that
 * ControlActivity.findDeviceByMac returns for activity.selectedAddress, and they show a no-device
 * toast when it is null. Item 2 connects both devices after permission and Bluetooth checks, item
 * 3 opens a rename dialog stored in activeDialog, and item 4 hands the device to
 * ControlActivity.onDeviceRemovedConfirm.
 */
package com.rentelio.veldavel.ui.activity.control

import android.content.Intent
import app.veldavel.AlertDialogs
import app.ui.SpinnerPopupWindow
import common.ToastUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.activity.help.HelpActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import com.rentelio.veldavel.mgr.DeviceViewModel
import app.veldavel.BackendSettings

class ControlActivityHelpMenuListener(
    private val activity: ControlActivity
) : SpinnerPopupWindow.OnItemSelectListener {

    override fun onItemSelected(
        position: Int,
        label: String
    ) {
        when (position) {
            0 -> {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("title", activity.getString(R.string.about_us))
                intent.putExtra("showRefreshItem", true)
                // The about URL joins baseUrl, /h5/about_, deviceName and .html, the same form the
                // single-device menus use.
                val url = BackendSettings.baseUrl + "/h5/about_" + activity.deviceName + ".html"
                intent.putExtra("url", url)
                activity.startActivity(intent)
                activity.isStarted = true
            }
            1 -> {
                val deviceProfile = activity.deviceProfile2
                // A null deviceProfile2 also leaves url null, which takes the help screen branch
                // below.
                val url = deviceProfile?.url

                // Without a profile help URL, fall back to the built-in help screen
                if (url == null || url.isBlank()) {
                    val helpIntent = Intent(activity, HelpActivity::class.java)
                    activity.startActivity(helpIntent)
                    activity.isStarted = true
                } else {
                    // This intent sets no title extra, unlike the about page in item 0.
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra("showRefreshItem", true)
                    intent.putExtra("url", url)
                    activity.startActivity(intent)
                    activity.isStarted = true
                }
            }
            else -> {
                // Uses selectedAddress, not menuTargetAddress as in ControlActivityMenuListener.
                val macAddress = activity.selectedAddress
                val device = ControlActivity.findDeviceByMac(activity, macAddress)

                if (device == null) {
                    ToastUtils.showToast(activity.getString(R.string.no_device))
                    return
                }

                // Indexes above 4 pass the device lookup and then fall through with no action.
                when (position) {
                    2 -> {
                        if (!activity.deviceManager.hasBluetoothPermission()) {
                            activity.requestBluetoothPermissions()
                            return
                        }
                        if (!DeviceViewModel.isBluetoothEnabled()) {
                            activity.showReconnectPrompt()
                            return
                        }

                        // autoRecordActive is cleared only after both checks pass, just before
                        // connectBothDevices is called.
                        activity.autoRecordActive = false
                        activity.connectBothDevices()
                    }
                    3 -> {
                        val title = activity.getString(R.string.edit_name_tit)
                        val rawInput = activity.getString(R.string.edit_name_input)
                        val current = device.displayName
                        val empty = activity.getString(R.string.edit_name_input_empty)
                        // ControlActivityRenameDialogCallbackB relabels the matching left or right
                        // panel and saves the new name by device id.
                        val callback = ControlActivityRenameDialogCallbackB(device, activity)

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
                    4 -> {
                        // Removal confirmation is handed to ControlActivity, so this listener
                        // opens no dialog of its own for this item.
                        ControlActivity.onDeviceRemovedConfirm(device, activity)
                    }
                }
            }
        }
    }

}
