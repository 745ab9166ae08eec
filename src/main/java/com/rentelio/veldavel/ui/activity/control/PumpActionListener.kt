/*
 * Routes choices from the activity's more-actions popup by index. Indices 0 and 1 open a web or
 * help screen and need no device. Indices 2 to 4 first look up the device for the activity's
 * selectedAddress, then connect, open a rename dialog, or ask to remove the pairing. Each screen
 * launch sets the activity's isStarted flag.
 */
package com.rentelio.veldavel.ui.activity.control

import common.ToastUtils
import android.content.Intent
import app.veldavel.AlertDialogs
import app.ui.SpinnerPopupWindow
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.help.HelpActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import app.veldavel.BackendSettings

/**
 * MZ512"更多操作"弹出菜单的回调。
 *
 * <p>菜单项固定为：
 * <ol start="0">
 *   <li>关于我们</li>
 *   <li>使用说明</li>
 *   <li>连接</li>
 *   <li>编辑名称</li>
 *   <li>本设备取消配对</li>
 * </ol>
 */
internal class PumpActionListener(
    private val activity: MZ512ControlActivity
) : SpinnerPopupWindow.OnItemSelectListener {

    override fun onItemSelected(index: Int, label: String) {
        // Indices 0 and 1 return before the device lookup, so they still work when no device is
        // selected.
        if (index == 0 || index == 1) {
            handleAbout(index)
            return
        }
        val device: VeldaVelDevice? =
            MZ512ControlActivity.findDeviceByMac(activity, activity.selectedAddress)
        if (device == null) {
            ToastUtils.showToast(activity.getString(R.string.no_device))
            return
        }
        when (index) {
            // Connecting checks permission first and then whether Bluetooth is on. autoAdding is
            // set to false before connectDevices runs.
            2 -> if (activity.bluetoothManager.hasBluetoothPermission()) {
                if (DeviceViewModel.isBluetoothEnabled()) {
                    activity.autoAdding = false
                    activity.connectDevices()
                } else {
                    activity.showReconnectDialog()
                }
            } else {
                activity.requestBluetoothPermissions()
            }
            3 -> {
                val dialogTitle = activity.getString(R.string.edit_name_tit)
                val hint = activity.getString(R.string.edit_name_input)
                val emptyHint = activity.getString(R.string.edit_name_input_empty)
                // The returned dialog is kept in currentDialog. It is prefilled with the device's
                // displayName, and DeviceNameEditor receives the entered text.
                activity.currentDialog = AlertDialogs.showInputDialog(
                    activity,
                    dialogTitle,
                    hint,
                    device.displayName,
                    null,
                    null,
                    emptyHint,
                    DeviceNameEditor(device, activity),
                    null
                )
            }
            4 -> MZ512ControlActivity.confirmDeleteDevice(device, activity)
            else -> Unit
        }
    }

    /** 0：打开"关于我们"网页；1：打开使用说明（无说明链接时打开帮助页）。 */
    private fun handleAbout(index: Int) {
        if (index == 0) {
            val intent = Intent(activity, WebActivity::class.java).apply {
                putExtra("title", activity.getString(R.string.about_us))
                putExtra("showRefreshItem", true)
                // The page address is built from the device name; for deviceName X it becomes the
                // base URL followed by /h5/about_X.html.
                putExtra(
                    "url",
                    BackendSettings.baseUrl + "/h5/about_" + activity.deviceName + ".html"
                )
            }
            activity.startActivity(intent)
            activity.isStarted = true
            return
        }
        val url: String? = activity.modelInfo?.url
        // A null modelInfo, or a URL that is null, empty or only whitespace, falls back to
        // HelpActivity.
        if (url.isNullOrBlank()) {
            val intent = Intent(activity, HelpActivity::class.java)
            activity.startActivity(intent)
            activity.isStarted = true
        } else {
            val intent = Intent(activity, WebActivity::class.java).apply {
                putExtra("showRefreshItem", true)
                // modelInfo is read again here, and unlike the about page no title extra is
                // passed.
                putExtra("url", activity.modelInfo?.url)
            }
            activity.startActivity(intent)
            activity.isStarted = true
        }
    }
}
