/*
 * Runs the control screen for a pair of Bluetooth LE devices, a left and a right address that
 * share one model, whose DeviceProfile is looked up by name. onViewReady reads the addresses and
 * name from the launching intent, builds the mode grid and gear range from the profile, wires the
 * click listeners and registers for EventBus and adapter-state broadcasts. Run-status,
 * battery/time and connection-state events fill runStatusMap and remainingMinutesMap, and
 * updateControlUI renders the entry for selectedAddress as gear text, highlighted mode, play icon
 * and breathing animation. Links are kept up by connectBothDevices on resume and by a bounded
 * number of background retries per side in handleDisconnected. When a side reports power state 0
 * with minutes recorded, autoAddRecord opens a sheet to save a session record, and
 * autoRecordActive holds off reconnects while it does.
 */
package com.rentelio.veldavel.ui.activity.control

import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.pro.BaseDeviceRunStatus
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAE17
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import common.ToastUtils
import app.control.ClearFlagCallback
import app.control.ControlActivityResultCallback
import app.control.ControlActivityRetryAction
import app.control.ControlClearFlagAction
import app.control.ControlActivityStepsLoader
import app.control.ControlClickListener
import app.control.ControlSideClickListener
import app.control.ControlItem
import app.control.ControlItemClickHandler
import app.control.ControlLongClickListener
import app.control.ControlRemoveDeviceAction
import app.control.CustomActivityLauncher
import app.control.GearAdapter
import app.control.GearSpanSizeLookup
import app.control.ItemSpacingDecoration
import app.control.OpenSettingsAction
import app.control.ControlUpdateAction
import app.control.ControlRefreshAction
import app.control.RecordDismissCallback
import app.ui.binding.ActivityControlBinding
import app.ui.binding.PowerStatusBinding
import devices.DeviceCatalog
import devices.DeviceProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.devicemgr.CustomStepsLoader
import app.devicemgr.DeviceViewModelHolder
import app.statistics2.AddRecordSheetDialog
import util.DensityUtils
import util.ScreenInfo
import app.custom.CustomStepsFragment
import app.veldavel.AlertDialogs
import app.veldavel.DeviceSelectDialog
import app.veldavel.TextFormatUtils
import app.veldavel.LocaleUtils
import app.ui.SinglePickerDialog
import app.ui.SpinnerPopWindowData
import app.ui.SpinnerPopupWindow

/**
 * binding is nullable here, so every view access goes through binding?. or a let block and is
 * skipped when the binding is absent; the helper classes in app.control reach back into this
 * activity through its public fields and the companion functions.
 */
class ControlActivity : BaseActivity<ActivityControlBinding>(ActivityControlBinding::inflate) {

    // 重连弹窗标记
    var reconnectPromptShown = false

    // 权限弹窗标记
    var permissionDialogShown = false

    /**
     * Bluetooth-off prompt from showReconnectPrompt; the STATE_ON broadcast and onResume with
     * Bluetooth enabled dismiss it and null it.
     */
    var reconnectDialog: AlertDialog? = null
    /**
     * Denial dialog from onPermissionsResult; it is closed by the STATE_ON broadcast and by
     * onResume once the permission is held.
     */
    var permissionDialog: AlertDialog? = null
    /**
     * Holds whichever connect-failed, add-device, device-picker or delete dialog was opened last;
     * autoAddRecord dismisses it if it is still showing before the record sheet opens.
     */
    var activeDialog: AlertDialog? = null

    /**
     * Gear picker from selectGear, kept so autoAddRecord can close it.
     */
    var gearSheet: SinglePickerDialog? = null

    /**
     * Assigned in onViewReady; highlightMode, showIdleState and onDeviceRunStatusInfo read it, so
     * it must be set before any of them runs.
     */
    lateinit var adapter: GearAdapter

    /**
     * Registered in onViewReady with result code 0 of ControlActivityResultCallback and launched
     * by launchSearchActivity, so the search screen can only be opened after onViewReady.
     */
    lateinit var addDeviceForResult: ActivityResultLauncher<Intent>
    /**
     * Registered in onViewReady with result code 1 of ControlActivityResultCallback.
     */
    lateinit var customForResult: ActivityResultLauncher<Intent>

    var isShare = false

    // 自动添加记录动作标记
    var autoRecordActive: Boolean = false

    /**
     * True between onPause and onResume; battery events are dropped and background reconnects are
     * not started while it is set.
     */
    var paused = false

    val logTag = "###!!!ControlActivity"

    /**
     * The shared DeviceViewModel from DeviceViewModelHolder; the companion helpers reach the same
     * instance through activity.deviceManager.
     */
    val deviceManager = DeviceViewModelHolder.deviceViewModel

    /**
     * From the launching intent; it selects the catalog profile, filters the device picker, and is
     * passed on to the search screen and the record sheet.
     */
    var deviceName: String = ""
    /**
     * The address the controls act on; sendGear, updateControlUI, highlightMode and
     * ensureDeviceConnected all read it. updateDeviceSelection treats any value other than
     * leftAddress as the right side.
     */
    var selectedAddress: String = ""
    /**
     * A blank left or right address means that side has no paired device; every per-side branch
     * either tests isBlank or matches an incoming MAC against these two fields.
     */
    var leftAddress: String = ""
    var rightAddress: String = ""

    /**
     * Null when DeviceCatalog has no entry for deviceName; then the protocol flags fall back to
     * false, the mode grid is empty, maxGear is 1 and sendSide sends nothing.
     */
    var deviceProfile2: DeviceProfile? = null

    /**
     * Last run status per address, stored by onDeviceRunStatusInfo. powerState values handled here
     * are -1, 0, 1 and 2; the Bluetooth-off and disconnect paths set a stored entry to -1 in
     * place, and a missing entry counts as off (0) in updateAfterPowerOff and onBatteryTimeInfo.
     */
    val runStatusMap = LinkedHashMap<String, BaseDeviceRunStatus>()
    /**
     * Holds the raw timeMinutes of the last battery event per address, written only while that
     * value is above 0 and the side is not off; autoAddRecord needs a positive entry and
     * onSuctionFinished passes it as the record duration.
     */
    val remainingMinutesMap = LinkedHashMap<String, Int>() // 地址 -> 剩余分钟
    /**
     * Filled from the profile's modes in onViewReady; a status event with a mode not in the map
     * sets a null text, so the mode label shows empty.
     */
    val modeNames = LinkedHashMap<Int, String>() // cmd -> name

    /**
     * Per-side limit on background reconnects in handleDisconnected; each side's counter goes back
     * to 0 on its Connected event.
     */
    val maxReconnectAttempts = 5

    /**
     * Raised once for each background reconnect started; after five, the next Disconnected event
     * zeroes that side's timer and shows the offline panel instead of retrying.
     */
    var leftReconnectCount = 0
    var rightReconnectCount = 0
    /**
     * onViewReady takes the custom tile's title from customStepsData first, then defaultStepsData,
     * and otherwise uses the default string.
     */
    var customStepsData: StepsData? = null
    var defaultStepsData: StepsData? = null
    var primaryItems: List<CustomStepsFragment.CustomSteps>? = null
    var secondaryItems: List<CustomStepsFragment.CustomSteps>? = null

    // 时间单位分隔符：中文不需要空格，其他语言需要
    var unitSeparator: String = ""

    /**
     * Breathing animation on the play button in power state 2; non-null means it is running or
     * paused, and stopBreathAnimation cancels it, nulls it and restores full alpha.
     */
    var animator: ValueAnimator? = null

    /**
     * updateGearText clamps the shown gear into minGear..maxGear; maxGear is set from the
     * profile's speedIds count in onViewReady.
     */
    val minGear = 1
    var maxGear = 1

    /**
     * When true, the next run-status event redraws the controls even if nothing changed;
     * onDeviceRunStatusInfo clears it after that one event.
     */
    var forceStatusRefresh = false
    /**
     * Gear options "1".."maxGear" as strings, built in onViewReady and offered by selectGear.
     */
    var modeList: ArrayList<String>? = null

    /**
     * Address the device menu was opened for; set before the isSelecting check, so it changes even
     * when the popup does not open.
     */
    var menuTargetAddress: String = ""

    var offsetX = 0f
    var initialized = false

    /**
     * onSuctionFinished sets it when it builds a record sheet and opens none while it stays true.
     */
    var recordSheetShowing = false
    /**
     * Last record sheet built by onSuctionFinished; updateAfterPowerOff dismisses it.
     */
    var recordSheet: AddRecordSheetDialog? = null

    // 配对方向标记：true=配对左侧，false=配对右侧
    var settingLeft = false

    // 配对失败弹窗标记
    var isShowErr = false

    /** The power-off prompt is open (ControlActivityFlagReset clears it when the prompt goes). */
    var shutdownDialogShown = false

    /** A power-off frame went out less than 800 ms ago (OfflineDialogAction). */
    var inCooldown = false

    /** The user confirmed power off on this screen. */
    var shutdownRequested = false

    /** The swap prompt is open or was just answered (switchTipJob clears it). */
    var switching = false
    var switchTipDialog: AlertDialog? = null

    /** Cleared 400 ms after start/pause (stopDelayCoroutine). */
    var startStopBusy = false

    /** Cleared by ResetControlFlagAction. */
    var isReady = false

    /**
     * Built on first access, after the activity is attached, since getString reads resources; if
     * building throws, the list is null and that null is what the popup receives.
     */
    val menuItems by lazy {
        try {
            listOf(
                SpinnerPopWindowData(
                    getString(R.string.about_us), icon = R.mipmap.icon_menu_about
                ), //关于我们
                SpinnerPopWindowData(
                    getString(R.string.use_help), icon = R.mipmap.icon_menu_help
                ),   //使用帮助
                SpinnerPopWindowData(
                    getString(R.string.reconnect),
                    icon = R.mipmap.icon_refresh
                ),

                SpinnerPopWindowData(
                    getString(R.string.edit_name),
                    icon = R.mipmap.icon_menu_edit
                ), //编辑
                SpinnerPopWindowData(
                    getString(R.string.delete),
                    titleColor = R.color.delete,
                    icon = R.mipmap.icon_menu_delete
                )  //删除
            )
        } catch (e: Exception) {
            // Any failure while building the items yields null rather than an exception at first
            // use.
            null
        }
    }

    /**
     * Created on first access; autoAddRecord reads isShowing, which creates the popup if it did
     * not exist yet.
     */
    val menuPopup by lazy {
        SpinnerPopupWindow(this@ControlActivity, menuItems, ControlActivityHelpMenuListener(this@ControlActivity))
    }

    //设备下拉菜单
    val deviceMenuItems by lazy {
        // Same reconnect, edit-name and delete entries as the last three of menuItems, for the
        // per-device menu.
        try {
            listOf(
                SpinnerPopWindowData(
                    getString(R.string.reconnect),
                    icon = R.mipmap.icon_refresh
                ),

                SpinnerPopWindowData(
                    getString(R.string.edit_name),
                    icon = R.mipmap.icon_menu_edit
                ), //编辑
                SpinnerPopWindowData(
                    getString(R.string.delete),
                    titleColor = R.color.delete,
                    icon = R.mipmap.icon_menu_delete
                )  //删除
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Opened by showMenu under the tapped side's status card; its item clicks go to
     * ControlActivityMenuListener.
     */
    val deviceMenuPopup by lazy {
        SpinnerPopupWindow(
            this@ControlActivity,
            deviceMenuItems,
            ControlActivityMenuListener(this@ControlActivity)
        )
    }

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as the
     * Activity Result API requires; its callback is empty, and the outcome is picked up by the
     * state receiver and onResume instead.
     */
    val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
    }

    // 蓝牙状态广播接收器
    val bluetoothStateReceiver = object : BroadcastReceiver() {
        // Broadcasts are acted on only while this activity is resumed, so a change made while it
        // is in the background is handled by onResume instead.
        override fun onReceive(context: Context, intent: Intent) {
            // The action is only handled while the screen is in front; onResume checks the adapter
            // again.
            if (isActivityResumed(this@ControlActivity) && intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // EXTRA_STATE defaults to ERROR, which matches neither branch below, so a
                // broadcast without it changes nothing.
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                when (state) {
                    // Bluetooth off: both sides are drawn as disconnected with a tap-to-reconnect
                    // label, the breathing animation stops, the play icon returns, and the prompt
                    // to turn Bluetooth on opens.
                    BluetoothAdapter.STATE_OFF -> {
                        isActivityResumed(this@ControlActivity)
                        // Only entries already stored change; an address with no status entry is
                        // left without one.
                        runStatusMap[leftAddress]?.powerState = -1
                        runStatusMap[rightAddress]?.powerState = -1
                        binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusLeft?.tvOffline?.text = getString(R.string.click_reconnect)
                        binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusRight?.tvOffline?.text = getString(R.string.click_reconnect)
                        binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                        stopBreathAnimation()
                        TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
                        showReconnectPrompt()
                    }

                    // Bluetooth on: both prompts close, then either permissions are requested or
                    // both sides are connected.
                    BluetoothAdapter.STATE_ON -> {
                        // 蓝牙开启，连接设备
                        reconnectDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                                reconnectDialog = null
                            }
                        }
                        permissionDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                                permissionDialog = null
                            }
                        }
                        // Without permission, connecting waits for onPermissionsResult, which
                        // connects once everything is granted.
                        if (!deviceManager.hasBluetoothPermission()) {
                            requestBluetoothPermissions()
                        } else {
                            connectBothDevices()
                        }
                    }
                }
            }
        }
    }

    /**
     * Helpers take the activity as a parameter; JvmStatic exposes them as static methods to Java
     * callers.
     */
    companion object {
        const val UNUSED_ZERO = 0

        /**
         * Builds the payload [sequence, first, second], each Int cut to its low byte, wraps it
         * with packet type 18 and sends it to address; first = 300 goes out as 44.
         */
        @JvmStatic
        fun sendPacketAndCommand(
            activity: ControlActivity, first: Int, second: Int, address: String
        ) {
            val deviceManager = activity.deviceManager
            val packet = byteArrayOf(deviceManager.nextSequenceNumber(), first.toByte(), second.toByte())
            deviceManager.sendPacket(
                address, BluetoothLeService.buildPacket(18.toByte(), packet), false
            )
        }

        /**
         * isShowErr keeps a second failure from stacking another dialog; it stays set until
         * something clears it, with ControlClearFlagAction passed as the dialog's second callback.
         */
        @JvmStatic
        fun showConnectFailed(activity: ControlActivity) {
            if (!activity.isShowErr) {
                activity.isShowErr = true
                val msg = activity.getString(R.string.connect_failed)
                activity.activeDialog = AlertDialogs.showMessageDialog(
                    activity,
                    msg,
                    activity.getString(R.string.i_know),
                    ControlActivityRetryAction(activity),
                    ControlClearFlagAction(activity)
                )
            }
        }

        /**
         * isStarted makes the next onResume skip refreshDeviceConnections, and pendingFlag makes
         * onSuctionFinished only zero timers while the search screen is up; onResume clears
         * pendingFlag on return.
         */
        @JvmStatic
        fun launchSearchActivity(activity: ControlActivity) {
            activity.isStarted = true
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra("deviceName", activity.deviceName)
            activity.addDeviceForResult.launch(intent)
            activity.pendingFlag = true
        }

        /**
         * Called from autoAddRecord once a side reports power state 0; it either zeroes that
         * side's timer or opens the add-record sheet.
         */
        @JvmStatic
        fun onSuctionFinished(activity: ControlActivity, address: String) {
            // While the search screen is open, only the matching side's timer is reset to 00:00
            // and no sheet is shown.
            if (activity.pendingFlag) {
                if (address == activity.leftAddress) {
                    activity.binding?.llStatusLeft?.tvMinutes?.text = "00"
                    activity.binding?.llStatusLeft?.tvSeconds?.text = "00"
                } else if (address == activity.rightAddress) {
                    activity.binding?.llStatusRight?.tvMinutes?.text = "00"
                    activity.binding?.llStatusRight?.tvSeconds?.text = "00"
                }
            } else if (!activity.isFinishing && !activity.isDestroyed && !activity.recordSheetShowing) {
                activity.recordSheetShowing = true

                val fragmentManager = activity.supportFragmentManager
                // A leftover fragment under the same tag is dismissed first, so at most one
                // "recordSheetDialog" is added by this path.
                val existingDialog = fragmentManager.findFragmentByTag("recordSheetDialog")
                if (existingDialog != null) {
                    (existingDialog as AddRecordSheetDialog).dismissSafely()
                }

                val title = activity.getString(R.string.done_suck)
                val dialog = AddRecordSheetDialog()
                val args = Bundle()
                args.putString("leftDeviceAddress", activity.leftAddress)
                args.putString("rightDeviceAddress", activity.rightAddress)
                args.putString("deviceName", activity.deviceName)
                args.putString("title", title)
                // No stored minutes means no duration argument. Stored 58 or 59 becomes 60; any
                // other value is passed unchanged, so 45 stays 45.
                val minutes = activity.remainingMinutesMap[address]
                if (minutes != null) {
                    if (minutes != 58 && minutes != 59) {
                        args.putInt("duration", minutes)
                    } else {
                        args.putInt("duration", 60)
                    }
                }
                dialog.arguments = args
                activity.recordSheet = dialog

                // Discard, save and dismiss callbacks are attached before the transaction commits,
                // so none of them can be missed.
                dialog.onDiscardCallback = ControlRefreshAction(activity)
                activity.recordSheet?.onSavedCallback = ControlUpdateAction(activity)
                activity.recordSheet?.onDismissCallback = RecordDismissCallback(activity)

                activity.recordSheet?.let { sheet ->
                    val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                    fragmentTransaction.add(sheet, "recordSheetDialog")
                    // commitAllowingStateLoss lets the sheet be added even after the activity
                    // state was saved, at the cost that the sheet is not restored with that state.
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
        }

        /**
         * The name comes from the status card text: a MAC equal to leftAddress reads the left
         * card, any other MAC reads the right card. Confirming runs ControlRemoveDeviceAction.
         */
        @JvmStatic
        fun onDeviceRemovedConfirm(devinfo: VeldaVelDevice, activity: ControlActivity) {
            val name = if (devinfo.macAddress == activity.leftAddress) {
                activity.binding?.llStatusLeft?.tvName?.text ?: ""
            } else {
                activity.binding?.llStatusRight?.tvName?.text ?: ""
            }
            val msg = activity.getString(R.string.delete_tip2, name)

            activity.activeDialog = AlertDialogs.showDeleteDialog(
                activity, msg, true, ControlRemoveDeviceAction(devinfo, activity), null
            )
        }

        /**
         * Returns the first listed device whose MAC equals address, or null; the instance method
         * deviceManager.findDeviceByMac used elsewhere answers through a callback instead.
         */
        @JvmStatic
        fun findDeviceByMac(activity: ControlActivity, address: String): VeldaVelDevice? {
            return activity.deviceManager.getDeviceList().firstOrNull { it.macAddress == address }
        }

        /**
         * 关机后更新 UI；若两侧均关机则直接退出界面
         */
        @JvmStatic
        fun updateAfterPowerOff(activity: ControlActivity) {
            val leftOff = (activity.runStatusMap[activity.leftAddress]?.powerState ?: 0) == 0
            val rightOff = (activity.runStatusMap[activity.rightAddress]?.powerState ?: 0) == 0
            if (leftOff && rightOff) {
                activity.finish()
                return
            }
            // With one side still up, an open record sheet is closed and the auto-record mode
            // ends, so reconnects may start again.
            activity.recordSheet?.dismissSafely()
            activity.autoRecordActive = false
            if (leftOff) {
                activity.remainingMinutesMap.remove(activity.leftAddress)
                activity.binding?.llStatusLeft?.tvSeconds?.text = "00"
                activity.binding?.llStatusLeft?.tvMinutes?.text = "00"
                // The selection moves to the other side only if it is not already there, which
                // avoids a needless redraw.
                if (activity.selectedAddress != activity.rightAddress) {
                    activity.selectedAddress = activity.rightAddress
                    activity.updateDeviceSelection()
                    activity.updateControlUI()
                }
            } else {
                activity.remainingMinutesMap.remove(activity.rightAddress)
                activity.binding?.llStatusRight?.tvSeconds?.text = "00"
                activity.binding?.llStatusRight?.tvMinutes?.text = "00"
                if (activity.selectedAddress != activity.leftAddress) {
                    activity.selectedAddress = activity.leftAddress
                    activity.updateDeviceSelection()
                    activity.updateControlUI()
                }
            }
        }

        /**
         * 向设备发送左右方向（1=左，2=右）
         */
        @JvmStatic
        fun sendSide(value: Int, activity: ControlActivity, address: String) {
            val deviceManager = activity.deviceManager
            // 连接状态检查
            if (!deviceManager.isConnected(address) || address.isBlank()) {
                return
            }

            // 设备需同时支持该指令和新协议
            val profile = activity.deviceProfile2
            if (profile == null || !profile.supportsSideCommand || !profile.usesNewProtocol) {
                return
            }

            val dataBytes = byteArrayOf(0x00, value.toByte())
            deviceManager.sendPacket(
                address,
                BluetoothLeService.buildPacket(40.toByte(), dataBytes),
                false
            )
        }
    }

    /**
     * The address passed in may be either side's; the run-status handler calls this with whichever
     * MAC reported power state 0.
     */
    fun autoAddRecord(leftAddress: String) {
        // 关闭任何正在显示的对话框
        activeDialog?.let { if (it.isShowing) it.dismiss() }
        // 关闭模式选择等其他弹出窗口
        gearSheet?.dismiss()

        // Reading isShowing creates the menu popup if it was never shown.
        if (menuPopup.isShowing) menuPopup.dismiss()

        // 检查是否有剩余时间记录
        val remainingTime = remainingMinutesMap[leftAddress]
        // Only a positive stored minute count starts the flow; 0 or a missing entry leaves
        // autoRecordActive unchanged and opens no sheet.
        if (remainingTime != null && remainingTime > 0) {
            // 标记自动添加动作开始
            autoRecordActive = true

            // The sheet opens 300 ms later on the main thread; if the activity is destroyed first,
            // lifecycleScope cancels the coroutine and nothing opens.
            lifecycleScope.launch {
                delay(300)

                withContext(Dispatchers.Main) {
                    onSuctionFinished(this@ControlActivity, leftAddress)
                }
            }
        }
    }

    /**
     * Returns true only when Bluetooth permission is held, at least one side is paired and
     * selectedAddress is connected; a missing permission always triggers a request, whatever
     * showTip says.
     */
    fun ensureDeviceConnected(showTip: Boolean): Boolean {
        // 权限检查
        if (!deviceManager.hasBluetoothPermission()) {
            requestBluetoothPermissions()
            return false
        }

        // 地址检查
        if (leftAddress.isBlank() && rightAddress.isBlank()) {
            if (showTip) {
                ToastUtils.showToast(getString(R.string.no_device))
            }
            return false
        }

        // 连接状态检查
        if (deviceManager.isConnected(selectedAddress)) {
            return true
        } else {
            if (showTip) {
                ToastUtils.showToast(getString(R.string.device_unconnect))
            }
            return false
        }
    }

    /**
     * Starts a connection for each paired side, using the new protocol only when the profile says
     * so; both calls are skipped while a record is being added automatically.
     */
    fun connectBothDevices() {
        // 如果处于自动添加记录动作，则不重连
        if (autoRecordActive) {
            return
        }

        // 连接左边设备
        if (leftAddress.isNotBlank()) {
            deviceManager.connectToDevice(
                leftAddress,
                deviceProfile2?.usesNewProtocol ?: false,
                true
            )
        }

        // 连接右边设备
        if (rightAddress.isNotBlank()) {
            deviceManager.connectToDevice(
                rightAddress,
                deviceProfile2?.usesNewProtocol ?: false,
                true
            )
        }
    }

    /**
     * Sends sendCommand36 to each paired side; onResume calls this only while isStarted is false.
     */
    fun refreshDeviceConnections() {
        if (leftAddress.isNotBlank()) {
            deviceManager.sendCommand36(
                leftAddress,
                deviceProfile2?.usesNewProtocol ?: false
            )
        }
        if (rightAddress.isNotBlank()) {
            deviceManager.sendCommand36(
                rightAddress,
                deviceProfile2?.usesNewProtocol ?: false
            )
        }
    }

    /**
     * Drawn when the selected side has no status or reports power state 0: no mode highlighted,
     * the plain gear label, and a still play icon.
     */
    fun showIdleState() {
        adapter.clearSelection()
        binding?.tvGear?.text = getString(R.string.act_control_gear)
        stopBreathAnimation()
        TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
    }

    /**
     * The picker offers devices with the same name that are on neither side yet; isSelecting
     * blocks repeat taps for 500 ms.
     */
    fun selectDevice(isLeft: Boolean) {
        settingLeft = isLeft

        val filtered = deviceManager.getDeviceList()
            .filter { device ->
                deviceName == device.name && device.macAddress != leftAddress && device.macAddress != rightAddress
            }

        if (!isSelecting) {
            isSelecting = true
            // With no candidates, the user is sent to the search screen to add one instead.
            if (filtered.isEmpty()) {
                val addMsg = getString(R.string.add_device_tip2)
                activeDialog = AlertDialogs.showMessageDialog(
                    this,
                    addMsg,
                    getString(R.string.add_device_go),
                    { alert ->
                        alert.dismiss()
                        launchSearchActivity(this)
                    },
                    null
                )
            } else {
                activeDialog = DeviceSelectDialog.showDeviceSelectDialog(
                    this,
                    filtered,
                    { launchSearchActivity(this) },
                    { _, deviceMac ->
                        selectedAddress = deviceMac
                        if (isLeft) {
                            leftAddress = deviceMac
                            deviceManager.updateDirection(deviceMac, DeviceDirection.LEFT)
                        } else {
                            rightAddress = deviceMac
                            deviceManager.updateDirection(deviceMac, DeviceDirection.RIGHT)
                        }
                        updateDeviceSelection()
                        lifecycleScope.launch {
                            updateControlUI()
                        }
                        deviceManager.connectToDevice(
                            deviceMac,
                            deviceProfile2?.usesNewProtocol ?: false,
                            true
                        ) {
                                showConnectFailed(this)
                        }
                    }
                )
            }

            lifecycleScope.launch {
                delay(500)
                isSelecting = false
            }
        }
    }

    /**
     * Opens the gear picker for the selected side; isSelecting blocks repeat taps for 500 ms.
     */
    fun selectGear() {
        if (!isSelecting) {
            isSelecting = true
            // When the profile's scanName is "Kium6862" and the selected side is in mode 4, the
            // options are 6..19 instead of 1..maxGear.
            val items: Array<String>? =
                if (deviceProfile2?.scanName == "Kium6862" && runStatusMap[selectedAddress]?.mode == 4) {
                    arrayOf("6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19")
                } else {
                    modeList?.toTypedArray()
                }
            val title = getString(R.string.custom_sel_gear_tip)

            val fragment = SinglePickerDialog()
            val args = Bundle()
            val strength = runStatusMap[selectedAddress]?.strength ?: 0
            // The current index is the position of the strength text in the options, -1 when
            // absent and 0 when there are no options; strength 8 in the 6..19 list gives index 2.
            val current = items?.indexOf(strength.toString()) ?: 0
            args.putStringArray("options_data", items)
            args.putInt("current_index", current)
            args.putString("title", title)
            fragment.arguments = args
            gearSheet = fragment

            // The chosen label is parsed to an Int and sent to whatever selectedAddress is at that
            // moment; a label that does not parse is dropped silently.
            fragment.onValueSelected = { value ->
                try {
                    val gearInt = value.toInt()
                    sendGear(gearInt)
                } catch (e: Exception) {}
            }

            gearSheet?.show(supportFragmentManager, "gearPickerSheetDialog")

            lifecycleScope.launch {
                delay(500)
                isSelecting = false
            }
        }
    }

    /**
     * Does nothing when the selected side has no status yet.
     */
    fun highlightMode(mode: Int) {
        val profile = runStatusMap[selectedAddress] ?: return

        // custom 0 highlights the tile whose cmd equals mode, custom 1 lets the adapter sync its
        // own selection, and any other value leaves the selection unchanged.
        when (profile.custom) {
            0 -> {
                // 普通模式
                val position = adapter.currentList.indexOfFirst { it.cmd == mode }
                // indexOfFirst returns -1 when no tile matches, which equals NO_POSITION, so an
                // unknown mode clears the highlight.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.updateSelection(position)
                } else {
                    adapter.clearSelection()
                }
            }

            1 -> {
                // 自定义模式
                adapter.syncSelection()
            }
        }
    }

    /**
     * Payload [sequence, sub, strength] as packet type 4 to selectedAddress, with sub 4 on the new
     * protocol and 2 otherwise; strength is cut to its low byte, so 200 goes out as -56.
     */
    fun sendGear(strength: Int) {
        val device = selectedAddress
        val mgr = deviceManager

        if (deviceProfile2?.usesNewProtocol == true) {
            val parameters = byteArrayOf(mgr.nextSequenceNumber(), 4, strength.toByte())
            mgr.sendPacket(device, BluetoothLeService.buildPacket(4.toByte(), parameters), false)
        } else {
            val parameters = byteArrayOf(mgr.nextSequenceNumber(), 2, strength.toByte())
            mgr.sendPacket(device, BluetoothLeService.buildPacket(4.toByte(), parameters), false)
        }
    }

    /**
     * Same frame as sendGear but to an explicit address, with sub 2 on the new protocol and 0
     * otherwise, where sendGear uses 4 and 2.
     */
    fun sendGearForDevice(strength: Int, deviceAddress: String) {
        val mgr = deviceManager

        if (deviceProfile2?.usesNewProtocol == true) {
            val parameters = byteArrayOf(mgr.nextSequenceNumber(), 2, strength.toByte())
            mgr.sendPacket(deviceAddress, BluetoothLeService.buildPacket(4.toByte(), parameters), false)
        } else {
            val parameters = byteArrayOf(mgr.nextSequenceNumber(), 0, strength.toByte())
            mgr.sendPacket(deviceAddress, BluetoothLeService.buildPacket(4.toByte(), parameters), false)
        }
    }

    /**
     * Both sides use the left card's width plus 30 dp for the popup; the x offset is -14 dp on the
     * left and -16 dp on the right, and y is -14 dp for both.
     */
    fun showMenu(address: String, isLeft: Boolean) {
        menuTargetAddress = address
        if (!isSelecting) {
            isSelecting = true

            val bind = binding
            if (bind != null) {
                // 获取左侧的布局绑定对象
                val leftBinding = bind.llStatusLeft
                val popupWidth = leftBinding.llStatus.width + DensityUtils.dpToPx(30f)
                val yOffset = -DensityUtils.dpToPx(14f)

                // 设置 PopupWindow 的宽度
                deviceMenuPopup.width = popupWidth

                if (isLeft) {
                    val xOffset = -DensityUtils.dpToPx(14f)
                    deviceMenuPopup.showAsDropDown(leftBinding.llStatus, xOffset, yOffset)
                } else {
                    val rightXOffset = -DensityUtils.dpToPx(16f)
                    deviceMenuPopup.showAsDropDown(bind.llStatusRight.llStatus, rightXOffset, yOffset)
                }
            }

            // isSelecting is cleared after 500 ms even when the binding was absent and nothing
            // opened.
            lifecycleScope.launch {
                delay(500)
                isSelecting = false
            }
        }
    }

    /**
     * alpha is reset because a cancelled animation leaves the view at whatever value it last set.
     */
    fun stopBreathAnimation() {
        animator?.cancel()
        animator = null
        val view = binding?.ivPlay
        view?.alpha = 1f
    }

    /**
     * An unpaired side opens the picker and leaves selectedAddress as it was until a device is
     * chosen; a paired side becomes selected at once. The redraw runs in both cases.
     */
    fun selectActiveDevice(isLeft: Boolean) {
        if (isLeft) {
            if (leftAddress.isBlank()) {
                // 左侧未配对，本次配对左侧
                selectDevice(true)
            } else {
                // 已配对，直接切换激活设备
                selectedAddress = leftAddress
            }
        } else {
            if (rightAddress.isBlank()) {
                // 右侧未配对，本次配对右侧
                selectDevice(false)
            } else {
                // 已配对，直接切换激活设备
                selectedAddress = rightAddress
            }
        }
        updateDeviceSelection()
        updateControlUI()
    }

    /**
     * Only the side matching selectedAddress can look selected, and only if that side is paired;
     * names and alpha follow in updateDeviceConnectionStatus.
     */
    fun updateDeviceSelection() {
        // 判断当前选中的设备是左设备还是右设备
        val isLeftSelected = selectedAddress == leftAddress

        binding?.let { bind ->
            val leftBinding = bind.llStatusLeft
            val rightBinding = bind.llStatusRight

            if (isLeftSelected) {
                // 左设备被选中（未配对时保持未选中样式）
                if (leftAddress.isBlank()) {
                    updateLeftDeviceDeselected(leftBinding)
                } else {
                    updateLeftDeviceSelected(leftBinding)
                }
                updateRightDeviceDeselected(rightBinding)
            } else {
                // 右设备被选中（未配对时保持未选中样式）
                if (rightAddress.isBlank()) {
                    updateRightDeviceDeselected(rightBinding)
                } else {
                    updateRightDeviceSelected(rightBinding)
                }
                updateLeftDeviceDeselected(leftBinding)
            }
        }

        // 处理设备配对状态和名称
        updateDeviceConnectionStatus()
    }

    // 更新左设备为选中状态
    private fun updateLeftDeviceSelected(leftBinding: PowerStatusBinding) {
        // Selected look: status texts take the lr text colour, and the side badge turns white on
        // the selected background.
        leftBinding.llStatus.isSelected = true
        leftBinding.tvMinutes.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        leftBinding.tvSeconds.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        leftBinding.tvUnit.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        leftBinding.tvLr.setTextColor(ContextCompat.getColor(this, R.color.white))
        leftBinding.tvLr.setBackgroundResource(R.drawable.act_control_status_lr_selected_bg)
    }

    // 更新左设备为未选中状态
    private fun updateLeftDeviceDeselected(leftBinding: PowerStatusBinding) {
        // Unselected look: status texts take the time colour, and the badge uses the lr text
        // colour on the plain background.
        leftBinding.llStatus.isSelected = false
        leftBinding.tvMinutes.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        leftBinding.tvSeconds.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        leftBinding.tvUnit.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        leftBinding.tvLr.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        leftBinding.tvLr.setBackgroundResource(R.drawable.act_control_status_lr_bg)
    }

    // 更新右设备为选中状态
    private fun updateRightDeviceSelected(rightBinding: PowerStatusBinding) {
        // Mirrors updateLeftDeviceSelected for the right card.
        rightBinding.llStatus.isSelected = true
        rightBinding.tvMinutes.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        rightBinding.tvSeconds.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        rightBinding.tvUnit.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        rightBinding.tvLr.setTextColor(ContextCompat.getColor(this, R.color.white))
        rightBinding.tvLr.setBackgroundResource(R.drawable.act_control_status_lr_selected_bg)
    }

    // 更新右设备为未选中状态
    private fun updateRightDeviceDeselected(rightBinding: PowerStatusBinding) {
        // Mirrors updateLeftDeviceDeselected for the right card.
        rightBinding.llStatus.isSelected = false
        rightBinding.tvMinutes.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        rightBinding.tvSeconds.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        rightBinding.tvUnit.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_time))
        rightBinding.tvLr.setTextColor(ContextCompat.getColor(this, R.color.act_control_status_lr_text))
        rightBinding.tvLr.setBackgroundResource(R.drawable.act_control_status_lr_bg)
    }

    // 更新设备配对状态和名称
    private fun updateDeviceConnectionStatus() {
        // A card is fully opaque only when its side is paired and selected, and at half alpha
        // otherwise.
        binding?.let { bind ->
            val leftBinding = bind.llStatusLeft
            val rightBinding = bind.llStatusRight

            // 处理左设备状态
            if (leftAddress.isBlank()) {
                leftBinding.llStatus.alpha = 0.5f
                leftBinding.tvName.text = getString(R.string.bind_device)
            } else {
                leftBinding.llStatus.alpha = if (selectedAddress == leftAddress) 1.0f else 0.5f
                // The name is filled in from the callback; a null device sets a null name, which
                // shows empty.
                deviceManager.findDeviceByMac(leftAddress) { device ->
                    bind.llStatusLeft.tvName.text = device?.displayName
                }
            }

            // 处理右设备状态
            if (rightAddress.isBlank()) {
                rightBinding.llStatus.alpha = 0.5f
                rightBinding.tvName.text = getString(R.string.bind_device)
            } else {
                rightBinding.llStatus.alpha = if (selectedAddress == rightAddress) 1.0f else 0.5f
                deviceManager.findDeviceByMac(rightAddress) { device ->
                    bind.llStatusRight.tvName.text = device?.displayName
                }
            }
        }
    }

    /**
     * Shows the prompt to turn Bluetooth on, once at a time.
     */
    fun showReconnectPrompt() {
        // reconnectPromptShown keeps repeated Bluetooth-off events from stacking prompts. It is reset only
        // by the dialog's second callback.
        if (reconnectPromptShown) {
            return
        }
        reconnectPromptShown = true
        // The first callback closes the prompt and asks to turn Bluetooth on; the second only
        // clears the flag.
        reconnectDialog = AlertDialogs.showBleOffDialog(
            this,
            { alert ->
                alert.dismiss()
                openBluetooth()
            },
            {
                reconnectPromptShown = false
            }
        )
    }

    /**
     * Maps the selected side's power state to the controls: no status or 0 gives the idle look, -1
     * and 1 show mode and gear with a still icon (play or stop), and 2 shows play plus the
     * breathing animation.
     */
    fun updateControlUI() {
        val status = runStatusMap[selectedAddress]
        if (status == null) {
            showIdleState()
            return
        }
        when (status.powerState) {
            -1 -> {
                highlightMode(status.mode)
                updateGearText(status.strength)
                stopBreathAnimation()
                TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
            }

            0 -> showIdleState()

            1 -> {
                highlightMode(status.mode)
                updateGearText(status.strength)
                stopBreathAnimation()
                TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_stop)
            }

            2 -> {
                TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
                highlightMode(status.mode)
                updateGearText(status.strength)
                // animator and the pause are checked again after the 200 ms delay, so two quick
                // state-2 updates start only one breathing animation, and none once running again.
                if (animator == null) {
                    // The 200 ms wait lets a quick follow-up status land first; the animation
                    // starts only if the state is still 2 by then.
                    lifecycleScope.launch {
                        delay(200)
                        withContext(Dispatchers.Main) {
                            // 暂停状态下播放按钮呼吸闪烁
                            val view = binding?.ivPlay
                            if (view != null && animator == null && runStatusMap[selectedAddress]?.powerState == 2) {
                                // Alpha goes from 1 to 0.3 in 1000 ms and back in reverse without
                                // end, so one full breath takes 2 s.
                                val breath = ValueAnimator.ofFloat(1f, 0.3f)
                                breath.duration = 1000L
                                breath.repeatCount = ValueAnimator.INFINITE
                                breath.repeatMode = ValueAnimator.REVERSE
                                breath.addUpdateListener { view.alpha = it.animatedValue as Float }
                                animator = breath
                                breath.start()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clamps into minGear..maxGear before formatting; with maxGear 9, a reported 0 shows 1 and a
     * reported 12 shows 9.
     */
    fun updateGearText(gear: Int) {
        val textView = binding?.tvGear
        if (textView != null) {
            val current = maxOf(minGear, minOf(maxGear, gear))
            textView.text = getString(R.string.act_control_current_gear, current, maxGear)
        }
    }

    override fun onViewReady() {
        // Paired with unregister in onDestroy; from here on, events posted from the main thread
        // are delivered at once.
        EventBus.getDefault().register(this)
        // 设置状态栏颜色和内容填充
        window.statusBarColor = ContextCompat.getColor(this, R.color.act_control_bg)
        // The window draws under the status bar, so the title bar is padded by the status-bar
        // height, or by tipMarginTop when that height reads 0.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val topPadding = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop

        binding?.titleBar?.rootBox?.setPadding(0, topPadding, 0, 0)
        binding?.titleBar?.rootBox?.setBackgroundColor(ContextCompat.getColor(this, R.color.act_control_bg))

        // 设置标题栏及返回按钮操作
        binding?.titleBar?.titleText?.text = getString(R.string.act_control_title)
        binding?.titleBar?.leftBox?.setOnClickListener(ControlClickListener(this, 0))

        binding?.titleBar?.rightBox?.visibility = View.VISIBLE
        binding?.titleBar?.rightIcon?.visibility = View.VISIBLE
        binding?.titleBar?.rightIcon?.setImageResource(R.mipmap.setting)
        binding?.titleBar?.rightBox?.setOnClickListener(ControlClickListener(this, 1))

        // 检查权限并请求
        if (deviceManager.hasBluetoothPermission()) {
            // 检查蓝牙是否开启
            if (!DeviceViewModel.isBluetoothEnabled()) {
                // Permission is held but the adapter is off, so the system enable request goes
                // through enableBluetoothLauncher.
                deviceManager.enableBluetooth(enableBluetoothLauncher)
            }
        } else {
            requestBluetoothPermissions()
        }

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        // registerForActivityResult must be called before the activity is STARTED, so this method
        // has to run during creation.
        addDeviceForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ControlActivityResultCallback(this, 0)
        )
        customForResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ControlActivityResultCallback(this, 1)
        )

        // The time unit is joined without a space for the saved "zh" language and with one space
        // for every other language.
        unitSeparator = if (LocaleUtils.getSavedLanguage(this) == "zh") "" else " "

        // 获取传入的Intent参数
        selectedAddress = intent.getStringExtra("deviceAddress") ?: ""
        leftAddress = intent.getStringExtra("leftDeviceAddress") ?: ""
        rightAddress = intent.getStringExtra("rightDeviceAddress") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""
        deviceProfile2 = DeviceCatalog.findDevice(deviceName)
        ScreenInfo.width()

        // 按屏幕尺寸调整布局
        val bind = binding
        if (bind != null) {
            val profile = deviceProfile2
            // Slots are the profile's modes plus one custom tile when supported, and 3 without a
            // profile; four modes plus custom give 5.
            val deviceSlots = if (profile != null) {
                profile.modes.size + (if (profile.supportsCustom) 1 else 0)
            } else {
                3
            }
            val recycler = bind.rvMode
            // Exactly three slots: the grid gets a 10 dp top margin and 155 dp height, provided
            // its params are LinearLayoutCompat ones.
            if (deviceSlots == 3) {
                val config = recycler.layoutParams as? LinearLayoutCompat.LayoutParams
                config?.topMargin = DensityUtils.dpToPx(10f)
                config?.height = DensityUtils.dpToPx(155f)
            }
            val screenWidth = ScreenInfo.width()
            val buttons = bind.llButtons
            // Three pixel-size branches: wider than 720 and shorter than 2000, width 481..720 with
            // height up to 1280, and exactly 720 by 1600, which neither earlier test matches;
            // other screens keep the layout defaults.
            if (screenWidth > 720 && ScreenInfo.height() < 2000) {
                var vertical = DensityUtils.dpToPx(10f)
                var horizontal = DensityUtils.dpToPx(20f)
                var height = DensityUtils.dpToPx(230f)
                if (deviceSlots <= 3) {
                    vertical = DensityUtils.dpToPx(20f)
                    horizontal = DensityUtils.dpToPx(30f)
                    height = DensityUtils.dpToPx(140f)
                }
                recycler.setPadding(horizontal, vertical, horizontal, vertical)
                recycler.layoutParams.height = height
                (buttons.layoutParams as LinearLayoutCompat.LayoutParams).bottomMargin = DensityUtils.dpToPx(34f)
            } else if (ScreenInfo.width() > 480 && ScreenInfo.width() <= 720 && ScreenInfo.height() <= 1280) {
                val horizontal = DensityUtils.dpToPx(20f)
                var height = DensityUtils.dpToPx(130f)
                var top = DensityUtils.dpToPx(20f)
                var bottomMargin = DensityUtils.dpToPx(30f)
                if (deviceSlots > 3) {
                    top = DensityUtils.dpToPx(8f)
                    height = DensityUtils.dpToPx(186f)
                    bottomMargin = DensityUtils.dpToPx(25f)
                    val panelTop = DensityUtils.dpToPx(10f)
                    val panelBottom = DensityUtils.dpToPx(20f)
                    val panelSide = DensityUtils.dpToPx(16f)
                    bind.llBottom.setPadding(panelSide, panelTop, panelSide, panelBottom)
                }
                recycler.setPadding(horizontal, top, horizontal, 0)
                recycler.layoutParams.height = height
                (buttons.layoutParams as LinearLayoutCompat.LayoutParams).bottomMargin = bottomMargin
                val smallSize = DensityUtils.dpToPx(30f)
                bind.ivGearDown.layoutParams.apply {
                    width = smallSize
                    this.height = smallSize
                }
                bind.ivGearUp.layoutParams.apply {
                    width = smallSize
                    this.height = smallSize
                }
                val largeSize = DensityUtils.dpToPx(44f)
                bind.ivExtra.layoutParams.apply {
                    width = largeSize
                    this.height = largeSize
                }
                bind.ivPower.layoutParams.apply {
                    width = largeSize
                    this.height = largeSize
                }
            } else if (ScreenInfo.width() == 720 && ScreenInfo.height() == 1600) {
                // On the 720 by 1600 screen, extra grid padding is added only when display density
                // is below 1.76.
                if (Resources.getSystem().displayMetrics.density < 1.76) {
                    val horizontal = DensityUtils.dpToPx(20f)
                    recycler.setPadding(horizontal, DensityUtils.dpToPx(40f), horizontal, DensityUtils.dpToPx(20f))
                }
                if (deviceSlots > 3) {
                    recycler.layoutParams.height = DensityUtils.dpToPx(260f)
                    (buttons.layoutParams as LinearLayoutCompat.LayoutParams).bottomMargin = DensityUtils.dpToPx(40f)
                } else {
                    (buttons.layoutParams as LinearLayoutCompat.LayoutParams).bottomMargin = DensityUtils.dpToPx(50f)
                }
            }
        }

        binding?.let {
            it.llStatusLeft.tvLr.text = getString(R.string.act_control_left)
            it.llStatusRight.tvLr.text = getString(R.string.act_control_right)
            updateLeftDeviceDeselected(it.llStatusLeft)
            updateRightDeviceDeselected(it.llStatusRight)
        }

        // With the side buttons hidden, power grows to 70 dp and the button row is sized from the
        // screen width W as W - (W - 3 x 54 dp) / 4 x 2 in integer pixels; W = 1080 at density 3
        // gives 1080 - 148 x 2 = 784.
        if (deviceProfile2?.hideSideButtons == true) {
            binding?.let {
                it.ivExtra.visibility = View.GONE
                it.tvExtra.visibility = View.GONE
                val params = it.ivPower.layoutParams
                params.width = DensityUtils.dpToPx(70f)
                params.height = DensityUtils.dpToPx(70f)
                it.llButtons.layoutParams.width =
                    ScreenInfo.width() - (ScreenInfo.width() - DensityUtils.dpToPx(54f) * 3) / 4 * 2
            }
        }

        // 查找设备列表中的左右设备并更新状态
        var matched = 0
        // Walks the saved devices to draw battery and send the side code for each paired, already
        // connected side.
        for (device in deviceManager.getDeviceList()) {
            if (device.macAddress == leftAddress) {
                if (deviceManager.isConnected(leftAddress)) {
                    // A negative battery leaves the battery box as it is. Four-level profiles
                    // split at >75, >50, >25 and >0; others at >=67, >=34 and >0; 60 is level 3 of
                    // 4 or level 2 of 3, and profile icons win over the defaults.
                    if (device.battery >= 0) {
                        val icon = if (deviceProfile2?.batteryLevels == 4) {
                            when {
                                device.battery > 75 -> deviceProfile2?.batteryIcon4 ?: R.mipmap.power_4_4
                                device.battery > 50 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_4_3
                                device.battery > 25 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_4_2
                                device.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_4_1
                                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
                            }
                        } else {
                            when {
                                device.battery >= 67 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_3_3
                                device.battery >= 34 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_3_2
                                device.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_3_1
                                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
                            }
                        }
                        TextFormatUtils.setImageIfChanged(binding?.llStatusLeft?.ivPower, icon)
                        binding?.llStatusLeft?.llPowerBox?.visibility = View.VISIBLE
                    }
                    // The side code goes out 100 ms after this point, in a coroutine tied to the
                    // activity lifecycle.
                    lifecycleScope.launch {
                        delay(100)
                        sendSide(1, this@ControlActivity, leftAddress)
                    }
                }
            } else if (device.macAddress == rightAddress) {
                if (deviceManager.isConnected(rightAddress)) {
                    if (device.battery >= 0) {
                        val icon = if (deviceProfile2?.batteryLevels == 4) {
                            when {
                                device.battery > 75 -> deviceProfile2?.batteryIcon4 ?: R.mipmap.power_4_4
                                device.battery > 50 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_4_3
                                device.battery > 25 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_4_2
                                device.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_4_1
                                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
                            }
                        } else {
                            when {
                                device.battery >= 67 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_3_3
                                device.battery >= 34 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_3_2
                                device.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_3_1
                                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
                            }
                        }
                        TextFormatUtils.setImageIfChanged(binding?.llStatusRight?.ivPower, icon)
                        binding?.llStatusRight?.llPowerBox?.visibility = View.VISIBLE
                    }
                    lifecycleScope.launch {
                        delay(100)
                        sendSide(2, this@ControlActivity, rightAddress)
                    }
                }
            } else {
                // Devices matching neither side skip the match count.
                continue
            }
            // 左右设备都已找到后结束
            if (matched > 0) break
            matched++
        }

        adapter = GearAdapter(15.0f, ControlItemClickHandler(this), CustomActivityLauncher(this))

        var customTitle = getString(R.string.act_control_custom)
        val customData = customStepsData
        if (customData != null) {
            customTitle = customData.title ?: getString(R.string.act_control_custom)
        } else {
            val defaultData = defaultStepsData
            if (defaultData != null) {
                customTitle = defaultData.title ?: getString(R.string.act_control_custom)
            }
        }

        // Tiles carry the profile's cmd values, and the custom tile, with cmd -1, always goes
        // last, which is the position onDeviceRunStatusInfo compares with selectedPosition.
        val items = ArrayList<ControlItem>()
        deviceProfile2?.modes?.let { modes ->
            for (modeInfo in modes) {
                val name = getString(modeInfo.name)
                items.add(ControlItem(modeInfo.cmd, name, modeInfo.defaultIcon, modeInfo.selectedIcon))
                modeNames[modeInfo.cmd] = name
            }
        }
        if (deviceProfile2?.supportsCustom == true) {
            items.add(
                ControlItem(
                    -1, customTitle, R.mipmap.control_custom, R.mipmap.control_custom_selected, false, true
                )
            )
        }

        adapter.submitList(items)
        // Five tiles use a six-span grid with GearSpanSizeLookup and spacing, four use two
        // columns, and any other count uses three.
        if (items.size == 5) {
            val lay = GridLayoutManager(this, 6)
            lay.spanSizeLookup = GearSpanSizeLookup()
            binding?.rvMode?.layoutManager = lay
            binding?.rvMode?.addItemDecoration(ItemSpacingDecoration())
        } else {
            val columns = if (items.size == 4) 2 else 3
            val lay = GridLayoutManager(this, columns)
            binding?.rvMode?.layoutManager = lay
        }
        binding?.rvMode?.adapter = adapter
        binding?.rvMode?.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 300L
            removeDuration = 300L
        }

        // An empty speedIds list gives maxGear 0 and an empty gear list.
        maxGear = deviceProfile2?.speedIds?.size ?: 1
        val gears = ArrayList<String>()
        for (i in 1..maxGear) {
            gears.add(i.toString())
        }
        modeList = gears

        // Controls are wired only with both a device name and a selected address; otherwise the
        // content is dimmed and no control listeners are attached.
        if (deviceName.isNotBlank() && selectedAddress.isNotBlank()) {
            // 如果存在设备信息，则正常处理逻辑
            updateDeviceSelection()

            binding?.let { binding ->
                binding.llGear.setOnClickListener(ControlSideClickListener(this, binding))
                val statusLeft = binding.llStatusLeft
                statusLeft.llStatus.setOnClickListener(ControlSideClickListener(binding, this, 1))
                statusLeft.llStatus.setOnLongClickListener(ControlLongClickListener(this, 2))
                val statusRight = binding.llStatusRight
                statusRight.llStatus.setOnClickListener(ControlClickListener(this, 5))
                statusRight.llStatus.setOnLongClickListener(ControlLongClickListener(this, 3))
                statusLeft.llOffline.setOnClickListener(ControlSideClickListener(binding, this, 2))
                statusRight.llOffline.setOnClickListener(ControlSideClickListener(binding, this, 3))
                statusLeft.ivRefresh.setOnClickListener(ControlClickListener(this, 6))
                statusRight.ivRefresh.setOnClickListener(ControlClickListener(this, 7))
                binding.ivGearUp.setOnClickListener(ControlClickListener(this, 8))
                binding.ivGearUp.setOnLongClickListener(ControlLongClickListener(this, 0))
                binding.ivGearDown.setOnLongClickListener(ControlLongClickListener(this, 1))
                binding.ivGearDown.setOnClickListener(ControlClickListener(this, 2))
                binding.ivPower.setOnClickListener(ControlClickListener(this, 3))
                binding.ivPlay.setOnClickListener(ControlClickListener(this, 4))
            }
        } else {
            binding?.llContent?.alpha = 0.5f
        }

        // Loads the custom steps for this device name off the lifecycle scope;
        // ControlActivityStepsLoader receives the results.
        lifecycleScope.launch { CustomStepsLoader(deviceManager, deviceName, ControlActivityStepsLoader(this@ControlActivity)).run() }

        // 检查权限
        if (!deviceManager.hasBluetoothPermission()) {
            requestBluetoothPermissions()
        }
    }

    override fun onPermissionsResult(permissions: Map<String, Boolean>) {
        isActivityResumed(this)

        // An empty result map counts as all granted. permissionDialogShown limits the denial dialog to one
        // at a time until ClearFlagCallback resets it.
        val allPermissionsGranted = permissions.all { it.value }

        // With everything granted, Bluetooth is either requested to turn on or both sides are
        // connected.
        if (allPermissionsGranted) {
            if (!DeviceViewModel.isBluetoothEnabled()) {
                DeviceViewModel.requestEnableBluetooth(this)
            } else {
                connectBothDevices()
            }
        } else if (!permissionDialogShown) {
            // 权限被拒绝
            permissionDialogShown = true

            val title = getString(R.string.permission_required)
            val msg = getString(R.string.bluetooth_permission_needed, getString(R.string.app_name))
            // One button opens the app settings through OpenSettingsAction; ClearFlagCallback is
            // the dialog's second callback.
            permissionDialog = AlertDialogs.showTwoButtonDialog(
                this,
                title,
                msg,
                getString(R.string.ok3),
                getString(R.string.to_setting),
                OpenSettingsAction(this),
                ClearFlagCallback(this)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryTimeInfo(batteryTimeInfo: BatteryTimeInfo) {
        // Events arriving while paused are lost; the next event after resume redraws the card.
        if (paused) return

        // Profiles with four levels use the four-step thresholds; every other value, including a
        // missing profile, uses the three-step ones.
        val imgId = when (deviceProfile2?.batteryLevels) {
            4 -> when {
                batteryTimeInfo.battery > 75 -> deviceProfile2?.batteryIcon4 ?: R.mipmap.power_4_4
                batteryTimeInfo.battery > 50 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_4_3
                batteryTimeInfo.battery > 25 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_4_2
                batteryTimeInfo.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_4_1
                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
            }
            else -> when {
                batteryTimeInfo.battery >= 67 -> deviceProfile2?.batteryIcon3 ?: R.mipmap.power_3_3
                batteryTimeInfo.battery >= 34 -> deviceProfile2?.batteryIcon2 ?: R.mipmap.power_3_2
                batteryTimeInfo.battery > 0 -> deviceProfile2?.batteryIcon1 ?: R.mipmap.power_3_1
                else -> deviceProfile2?.batteryIcon0 ?: R.mipmap.power0
            }
        }

        // With a total time the display counts down, otherwise it shows timeMinutes itself; total
        // 30 and 12 elapsed display 18.
        val deviceRemainingTime = if (batteryTimeInfo.timeTotal > 0) {
            batteryTimeInfo.timeTotal - batteryTimeInfo.timeMinutes
        } else {
            batteryTimeInfo.timeMinutes
        }

        val mac = batteryTimeInfo.macAddress

        if (mac == leftAddress) {
            // A side with no status counts as off, so its timer reads 00 until a run status
            // arrives.
            val deviceOff = (runStatusMap[leftAddress]?.powerState ?: 0) == 0

            if (batteryTimeInfo.timeMinutes > 0 && !deviceOff) {
                binding?.llStatusLeft?.tvMinutes?.text = ToastUtils.formatMinutes(deviceRemainingTime)
                binding?.llStatusLeft?.tvSeconds?.text = ToastUtils.formatSeconds(deviceRemainingTime)
                // The stored value is the raw timeMinutes, not the remaining time shown above.
                remainingMinutesMap[leftAddress] = batteryTimeInfo.timeMinutes
            } else {
                binding?.llStatusLeft?.tvMinutes?.text = "00"
                binding?.llStatusLeft?.tvSeconds?.text = "00"
            }

            TextFormatUtils.setImageIfChanged(binding?.llStatusLeft?.ivPower, imgId)

            // The battery box hides only when both time and battery are at or below 0.
            if (batteryTimeInfo.timeMinutes <= 0 && batteryTimeInfo.battery <= 0) {
                binding?.llStatusLeft?.llPowerBox?.visibility = View.INVISIBLE
            } else {
                binding?.let { bind ->
                    if (bind.llStatusLeft.llPowerBox.visibility != View.VISIBLE) {
                        bind.llStatusLeft.llPowerBox.visibility = View.VISIBLE
                    }
                }
            }
        } else if (mac == rightAddress) {
            val deviceOff = (runStatusMap[rightAddress]?.powerState ?: 0) == 0

            if (batteryTimeInfo.timeMinutes > 0 && !deviceOff) {
                binding?.llStatusRight?.tvMinutes?.text = ToastUtils.formatMinutes(deviceRemainingTime)
                binding?.llStatusRight?.tvSeconds?.text = ToastUtils.formatSeconds(deviceRemainingTime)
                remainingMinutesMap[rightAddress] = batteryTimeInfo.timeMinutes
            } else {
                binding?.llStatusRight?.tvMinutes?.text = "00"
                binding?.llStatusRight?.tvSeconds?.text = "00"
            }

            TextFormatUtils.setImageIfChanged(binding?.llStatusRight?.ivPower, imgId)

            if (batteryTimeInfo.timeMinutes <= 0 && batteryTimeInfo.battery <= 0) {
                binding?.llStatusRight?.llPowerBox?.visibility = View.INVISIBLE
            } else {
                binding?.let { bind ->
                    if (bind.llStatusRight.llPowerBox.visibility != View.VISIBLE) {
                        bind.llStatusRight.llPowerBox.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy: events and broadcasts stop, both addresses are
        // disconnected, and the animation is cancelled.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(bluetoothStateReceiver)
        deviceManager.disconnectDevice(leftAddress)
        deviceManager.disconnectDevice(rightAddress)
        stopBreathAnimation()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceRunStatusInfo(info: BaseDeviceRunStatus) {
        // Only DeviceRunStatusAE17 events are handled; other status types are ignored entirely.
        if (info is DeviceRunStatusAE17) {
            val address = info.macAddress
            if (address == leftAddress) {
                // State 0 shows the offline label and may start an auto record; 1 shows the mode
                // name; 2 shows the stopped label.
                when (info.powerState) {
                    0 -> {
                        binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusLeft?.tvOffline?.text = getString(R.string.device_offline)
                        autoAddRecord(info.macAddress)
                    }

                    1 -> {
                        binding?.let {
                            if (it.llStatusLeft.tvMode.visibility != View.VISIBLE) {
                                it.llStatusLeft.tvMode.visibility = View.VISIBLE
                            }
                            it.llStatusLeft.tvMode.text = modeNames[info.mode]

                            if (it.llStatusLeft.llOffline.visibility == View.VISIBLE) {
                                it.llStatusLeft.llOffline.visibility = View.INVISIBLE
                            }
                        }
                    }

                    2 -> {
                        binding?.let {
                            if (it.llStatusLeft.tvMode.visibility != View.VISIBLE) {
                                it.llStatusLeft.tvMode.visibility = View.VISIBLE
                            }
                            it.llStatusLeft.tvMode.text = getString(R.string.is_stop)

                            if (it.llStatusLeft.llOffline.visibility == View.VISIBLE) {
                                it.llStatusLeft.llOffline.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            } else if (address == rightAddress) {
                when (info.powerState) {
                    0 -> {
                        binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusRight?.tvOffline?.text = getString(R.string.device_offline)
                        autoAddRecord(info.macAddress)
                    }

                    1 -> {
                        binding?.let {
                            if (it.llStatusRight.tvMode.visibility != View.VISIBLE) {
                                it.llStatusRight.tvMode.visibility = View.VISIBLE
                            }
                            it.llStatusRight.tvMode.text = modeNames[info.mode]

                            if (it.llStatusRight.llOffline.visibility == View.VISIBLE) {
                                it.llStatusRight.llOffline.visibility = View.INVISIBLE
                            }
                        }
                    }

                    2 -> {
                        binding?.let {
                            if (it.llStatusRight.tvMode.visibility != View.VISIBLE) {
                                it.llStatusRight.tvMode.visibility = View.VISIBLE
                            }
                            it.llStatusRight.tvMode.text = getString(R.string.is_stop)

                            if (it.llStatusRight.llOffline.visibility == View.VISIBLE) {
                                it.llStatusRight.llOffline.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
            }

            // With the last tile, the custom one, selected, every event redraws. Otherwise the
            // event is compared with the stored status of the selected side, so a right-side event
            // that differs only in MAC from a selected left side still redraws.
            val selectedLastCustom = adapter.selectedPosition == adapter.itemCount - 1
            var profileTemp = true
            if (!selectedLastCustom) {
                val profile = runStatusMap[selectedAddress]
                if (profile != null) {
                    profileTemp = profile.powerState != info.powerState
                        || profile.mode != info.mode
                        || profile.strength != info.strength
                        || profile.custom != info.custom
                        || profile.macAddress != info.macAddress
                        || forceStatusRefresh
                }
            }
            // Stored whether or not a redraw follows, and forceStatusRefresh is spent here.
            runStatusMap[info.macAddress] = info
            forceStatusRefresh = false
            if (profileTemp) {
                updateControlUI()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(state: DeviceState) {
        when (state) {
            is DeviceState.Connected -> {
                // Connected: the retry counter resets, the spinner, offline panel and refresh icon
                // hide, sendCommand36 is sent, and the side code follows after 1000 ms.
                when (state.deviceAddress) {
                    leftAddress -> {
                        leftReconnectCount = 0
                        binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.llOffline?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.ivRefresh?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.tvMode?.visibility = View.VISIBLE
                        deviceManager.sendCommand36(leftAddress, deviceProfile2?.usesNewProtocol ?: false)
                        lifecycleScope.launch {
                            delay(1000)
                            sendSide(1, this@ControlActivity, leftAddress)
                        }
                    }
                    rightAddress -> {
                        rightReconnectCount = 0
                        binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.tvMode?.visibility = View.VISIBLE
                        binding?.llStatusRight?.llOffline?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.ivRefresh?.visibility = View.INVISIBLE
                        deviceManager.sendCommand36(rightAddress, deviceProfile2?.usesNewProtocol ?: false)
                        lifecycleScope.launch {
                            delay(1000)
                            sendSide(2, this@ControlActivity, rightAddress)
                        }
                    }
                }
            }
            is DeviceState.Disconnected -> {
                // Disconnects go through handleDisconnected, which may start a background retry.
                handleDisconnected(state.deviceAddress, deviceManager)
            }
            is DeviceState.Connecting -> {
                // Connecting: the spinner and refresh icon show, and the mode and offline labels
                // hide.
                when (state.deviceAddress) {
                    leftAddress -> {
                        binding?.llStatusLeft?.pbConnecting?.visibility = View.VISIBLE
                        binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.llOffline?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.ivRefresh?.visibility = View.VISIBLE
                    }
                    rightAddress -> {
                        binding?.llStatusRight?.pbConnecting?.visibility = View.VISIBLE
                        binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.llOffline?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.ivRefresh?.visibility = View.VISIBLE
                    }
                }
            }
            is DeviceState.Error -> {
                state.message
                // Error: the side shows the tap-to-reconnect panel and the spinner stops.
                when (state.deviceAddress) {
                    leftAddress -> {
                        binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusLeft?.tvOffline?.text = getString(R.string.click_reconnect)
                        binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                    }
                    rightAddress -> {
                        binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                        binding?.llStatusRight?.tvOffline?.text = getString(R.string.click_reconnect)
                        binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                        binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                    }
                }
            }
            else -> {
            }
        }
    }

    // 处理设备断开连接的公共逻辑
    private fun handleDisconnected(mac: String, manager: DeviceViewModel) {
        // The offline text reads device offline during auto recording and tap to reconnect
        // otherwise; the selected side is also marked -1 so the play button stops breathing.
        when (mac) {
            leftAddress -> {
                if (autoRecordActive) {
                    binding?.llStatusLeft?.tvOffline?.text = getString(R.string.device_offline)
                } else {
                    binding?.llStatusLeft?.ivRefresh?.visibility = View.VISIBLE
                    binding?.llStatusLeft?.tvOffline?.text = getString(R.string.click_reconnect)
                }
                if (selectedAddress == leftAddress) {
                    runStatusMap[leftAddress]?.powerState = -1
                    stopBreathAnimation()
                    TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
                }
                // A retry starts only outside auto recording, while not paused and under the
                // limit, and not at all when the side's last status was power state 0; that early
                // return also skips the offline panel.
                if (!autoRecordActive && !paused && leftReconnectCount < maxReconnectAttempts) {
                    if (runStatusMap[leftAddress] != null && runStatusMap[leftAddress]?.powerState == 0) return
                    leftReconnectCount++
                    manager.connectInBackground(leftAddress, deviceProfile2?.usesNewProtocol ?: false)
                } else if (leftReconnectCount >= maxReconnectAttempts) {
                    remainingMinutesMap[leftAddress] = 0
                    binding?.llStatusLeft?.tvMinutes?.text = "00"
                    binding?.llStatusLeft?.tvSeconds?.text = "00"
                    binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                    binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                } else {
                    if (runStatusMap[leftAddress] != null && runStatusMap[leftAddress]?.powerState == 0) return
                    binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                    binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                }
            }
            // Same rules as the left side, using the right address and its own counter.
            rightAddress -> {
                if (autoRecordActive) {
                    binding?.llStatusRight?.tvOffline?.text = getString(R.string.device_offline)
                } else {
                    binding?.llStatusRight?.ivRefresh?.visibility = View.VISIBLE
                    binding?.llStatusRight?.tvOffline?.text = getString(R.string.click_reconnect)
                }
                if (selectedAddress == rightAddress) {
                    runStatusMap[rightAddress]?.powerState = -1
                    stopBreathAnimation()
                    TextFormatUtils.setImageIfChanged(binding?.ivPlay, R.mipmap.icon_control_play)
                }
                if (!autoRecordActive && !paused && rightReconnectCount < maxReconnectAttempts) {
                    if (runStatusMap[rightAddress] != null && runStatusMap[rightAddress]?.powerState == 0) return
                    rightReconnectCount++
                    manager.connectInBackground(rightAddress, deviceProfile2?.usesNewProtocol ?: false)
                } else if (rightReconnectCount >= maxReconnectAttempts) {
                    remainingMinutesMap[rightAddress] = 0
                    binding?.llStatusRight?.tvMinutes?.text = "00"
                    binding?.llStatusRight?.tvSeconds?.text = "00"
                    binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                    binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                } else {
                    if (runStatusMap[rightAddress] != null && runStatusMap[rightAddress]?.powerState == 0) return
                    binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                    binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // A running breath is paused rather than cancelled so onResume can continue it.
        paused = true
        animator?.let { anim ->
            if (anim.isRunning) {
                anim.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Returning from any screen ends the search-screen mode used by onSuctionFinished.
        pendingFlag = false

        // A paused breath resumes only if the selected side is connected and still in state 2; a
        // missing status leaves it paused, and any other case stops it.
        animator?.let { anim ->
            if (anim.isPaused) {
                // 检查设备是否连接，以及设备状态是否为 2
                if (deviceManager.isConnected(selectedAddress)) {
                    val status = runStatusMap[selectedAddress]
                    if (status != null) {
                        if (status.powerState == 2) {
                            anim.resume()
                        } else {
                            stopBreathAnimation()
                        }
                    }
                } else {
                    stopBreathAnimation()
                }
            }
        }

        // The mode label hides for any side that is not connected.
        if (!deviceManager.isConnected(leftAddress)) {
            binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
        }
        if (!deviceManager.isConnected(rightAddress)) {
            binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
        }

        // Without permission, neither Bluetooth nor the dialogs are checked here.
        if (deviceManager.hasBluetoothPermission()) {
            // 检查蓝牙是否开启
            if (DeviceViewModel.isBluetoothEnabled()) {
                reconnectDialog?.let { popup ->
                    if (popup.isShowing) {
                        popup.dismiss()
                        reconnectDialog = null
                    }
                }
                // 蓝牙已开启，连接设备
                connectBothDevices()
                // 如果不是从子页面返回，才刷新设备连接
                if (!isStarted) {
                    refreshDeviceConnections()
                }
                isStarted = false
            } else {
                // With the adapter off, each paired side shows tap to reconnect, and the prompt to
                // turn Bluetooth on opens.
                if (leftAddress.isNotBlank()) {
                    binding?.llStatusLeft?.llOffline?.visibility = View.VISIBLE
                    binding?.llStatusLeft?.tvOffline?.text = getString(R.string.click_reconnect)
                    binding?.llStatusLeft?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusLeft?.tvMode?.visibility = View.INVISIBLE
                }
                if (rightAddress.isNotBlank()) {
                    binding?.llStatusRight?.llOffline?.visibility = View.VISIBLE
                    binding?.llStatusRight?.tvOffline?.text = getString(R.string.click_reconnect)
                    binding?.llStatusRight?.pbConnecting?.visibility = View.INVISIBLE
                    binding?.llStatusRight?.tvMode?.visibility = View.INVISIBLE
                }
                showReconnectPrompt()
            }
            // 关闭权限弹窗
            permissionDialog?.let { popup ->
                if (popup.isShowing) {
                    popup.dismiss()
                    permissionDialog = null
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Frames queued for both addresses are dropped whenever the screen is no longer visible.
        deviceManager.clearWriteQueue(leftAddress)
        deviceManager.clearWriteQueue(rightAddress)
    }
}
