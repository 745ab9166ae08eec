/*
 * Runs the control screen for one Bluetooth device, whose address, name and alias come from the
 * launching intent. onViewReady registers for EventBus, starts the permission or Bluetooth-enable
 * flow, sizes the layout and draws cached battery and time values. onResume connects and asks for
 * status, and onStop clears the device's write queue. Device events then arrive on the main
 * thread: run status, battery and time, and connection state. Their handlers keep runStatus,
 * positionMode, durations, reconnectCount and stopping current, and these fields decide how the
 * screen reacts next. Gear and position taps become small packets sent through the shared
 * DeviceViewModel.
 */
package com.rentelio.veldavel.ui.activity.control

import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAov6863
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import common.ToastUtils
import common.showToast
import app.control.OpenSettingsAction
import app.control.amtRestartBreathAfterDelay
import app.control.AmtControlClickListener
import app.control.AmtControlLongClickListener
import app.control.autoAddRecordCoroutine
import app.control.AmtClearConnectFailAction
import app.control.ControlItemAdapter
import app.control.ControlItem
import app.control.AmtModeSelectAction
import app.control.AmtModeEditAction
import app.control.AMTPermissionDismissAction
import app.control.AMTFinishOnSaveAction
import app.control.AMTFinishAction
import app.control.AMTResetFlagAction
import app.ui.binding.ActivityAmtcontrolBinding
import devices.DeviceCatalog
import devices.DeviceProfile
import util.DensityUtils
import util.ScreenInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.devicemgr.DeviceViewModelHolder
import app.statistics2.AddRecordSheetDialog
import app.veldavel.AlertDialogs
import app.veldavel.TextFormatUtils
import app.ui.SinglePickerDialog
import app.ui.SpinnerPopWindowData
import app.ui.SpinnerPopupWindow

class AMTControlActivity : BaseActivity<ActivityAmtcontrolBinding>(ActivityAmtcontrolBinding::inflate) {

    val logTag = "###!!!AMTControlActivity"

    /**
     * Comes from DeviceViewModelHolder instead of being built here, so connection, device list and
     * write queue are the ones that holder keeps.
     */
    val deviceManager: DeviceViewModel = DeviceViewModelHolder.deviceViewModel
    /**
     * Filled from the "deviceAddress" extra in onViewReady, or empty if the extra is missing. A
     * blank value makes connectDevice, onResume and checkDeviceReady skip device calls.
     */
    var deviceAddress: String = ""
    /**
     * The key passed to DeviceCatalog.findDevice, and also passed into the record sheet's
     * arguments.
     */
    var deviceName: String = ""

    // 重连次数
    val maxReconnectAttempts = 5

    // 按位置模式记录的时长
    val durations = mutableMapOf<Int, Int>()

    /**
     * Filled in onViewReady: maps each catalog mode cmd to its localized label.
     */
    val modeNames = mutableMapOf<Int, String>()

    /**
     * -1 means no battery level is shown. onBatteryTimeInfo redraws the icon only when the level
     * differs from this value. resetDisplay puts it back to -1, so the next reading is drawn even
     * if the level is unchanged.
     */
    var lastBattery = -1

    /**
     * Stays -1 until the first run status arrives, then mirrors the device's value; 1, 2 and 3
     * select the left, right and both buttons. It is also the key into durations, so each position
     * keeps its own elapsed minutes.
     */
    var positionMode = -1

    // 档位数量
    var gearCount = 1

    var isReady = false

    // 档位选择集合
    var gearOptions: ArrayList<String>? = null

    /**
     * Stops showBluetoothOffDialog from stacking dialogs; the dialog's dismiss callback clears it.
     */
    var btDialogShown = false

    /**
     * Set the first time the denial dialog opens, so repeated denials don't open more dialogs;
     * nothing in this class clears it.
     */
    var permissionDialogShown = false

    /**
     * Dismissed and nulled when the adapter turns on, or in onResume when Bluetooth is enabled.
     */
    var bluetoothDialog: AlertDialog? = null

    /**
     * Dismissed and nulled when the adapter turns on, or in onResume once permission is present.
     */
    var permissionDialog: AlertDialog? = null

    /**
     * Opened on DeviceState.Error and dismissed when a power-off status arrives.
     */
    var connectFailDialog: AlertDialog? = null

    /**
     * Kept so a power-off status can close an open gear picker.
     */
    var gearPickerSheet: SinglePickerDialog? = null

    /**
     * Paused in onPause and cancelled and nulled by stopBreathAnimation. While the device reports
     * power state 2, a null value is what lets onDeviceRunStatusInfo launch the restart coroutine.
     */
    var breathAnimator: ValueAnimator? = null
    /**
     * Guards showRecordSheet against opening a second sheet while one is up.
     */
    var recordShowing = false
    var recordSheet: AddRecordSheetDialog? = null

    /**
     * Keeps the connect-failed dialog from opening more than once for repeated Error states.
     */
    var connectFailShown = false

    /**
     * The catalog profile for deviceName. When it is null, the screen uses default battery icons,
     * one gear, no mode items and usesNewProtocol = true.
     */
    var modeInfo: DeviceProfile? = null

    /**
     * Reset to 0 on Connected and raised by one for each background reconnect. Once it reaches
     * maxReconnectAttempts (5), Disconnected stops retrying.
     */
    var reconnectCount = 0         // 已尝试重连次数

    /**
     * True between onPause and onResume. It blocks battery and time updates and automatic
     * reconnects.
     */
    var paused = false              // 页面是否暂停

    /**
     * Set when a power-off status comes with recorded minutes and auto-recording starts. From then
     * on connectDevice and the Disconnected handler start no new connection; nothing here clears
     * it.
     */
    var stopping = false

    var wasStarted = false

    /**
     * The last status that passed the address filter and the early powered-off return; null until
     * then. The gear picker, sendGear, onResume's animator check and the Disconnected handler all
     * read it.
     */
    var runStatus: DeviceRunStatusAov6863?=null

    var modeAdapter: ControlItemAdapter? = null

    /** Set while a start/pause, statistics, menu, reconnect or mute tap is handled; cleared after a delay. */
    var buttonBusy = false

    /** Set while a level step is sent; cleared after a delay. */
    var levelBusy = false

    /** Set while the power-off prompt is open. */
    var shutdownDialogShown = false

    /**
     * Registered as a field initializer, because AndroidX requires result launchers to be
     * registered before the activity starts. The result itself is ignored; bluetoothReceiver's
     * STATE_ON branch reacts to the adapter actually turning on.
     */
    val enableBluetoothLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ -> }

    /**
     * Handles only adapter state changes, and only while the activity is resumed. On STATE_ON it
     * closes any Bluetooth or permission dialog, then requests permission or connects. On
     * STATE_OFF it resets the start button and shows the disconnected layout, hides name and
     * battery, and opens the Bluetooth-off dialog.
     */
    val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isActivityResumed(this@AMTControlActivity)) return
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        bluetoothDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                                bluetoothDialog = null
                            }
                        }
                        permissionDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                                permissionDialog = null
                            }
                        }
                        // The adapter may come on before the runtime permission is granted, so
                        // connecting waits for onPermissionsResult in that case.
                        if (!deviceManager.hasBluetoothPermission()) {
                            requestBluetoothPermissions()
                        } else {
                            connectDevice()
                        }
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        isActivityResumed(this@AMTControlActivity)
                        // 关闭可能出现的动画
                        stopBreathAnimation()
                        // The same start-button reset as showStartState, plus the disconnected
                        // layout, so the screen matches an adapter that can't connect.
                        binding?.let {
                            // 圆点闪烁指示图片
                            TextFormatUtils.setImageIfChanged(it.ivStart, R.mipmap.b001_control_icon_start)
                            // 圆点文字
                            val startText = getString(R.string.start)
                            it.tvStart.text = startText
                            it.pauseIndicator.visibility = View.INVISIBLE
                            // 显示未连接/禁用样式
                            it.disconnectedLayout.visibility = View.VISIBLE
                            it.connectingLayout.visibility = View.INVISIBLE
                        }
                        // 重置显示
                        resetDisplay()
                        showBluetoothOffDialog()
                    }
                }
            }
        }
    }

    /**
     * Counts as granted only when every requested permission is true; an empty map also passes,
     * since all() on an empty map is true.
     */
    override fun onPermissionsResult(permissions: Map<String, Boolean>) {
        isActivityResumed(this)
        val granted = permissions.all { it.value }
        if (granted) {
            // With permission but the adapter off, it only asks to enable it; the connect then
            // comes from bluetoothReceiver on STATE_ON.
            if (!DeviceViewModel.isBluetoothEnabled()) {
                DeviceViewModel.requestEnableBluetooth(this)
            } else {
                connectDevice()
            }
        } else {
            // On denial the disconnected layout is shown. The explanation dialog offers a settings
            // button (OpenSettingsAction) and a dismiss action.
            binding?.disconnectedLayout?.visibility = View.VISIBLE
            binding?.connectingLayout?.visibility = View.INVISIBLE
            if (!permissionDialogShown) {
                permissionDialogShown = true
                val title = getString(R.string.permission_required)
                val message = getString(R.string.bluetooth_permission_needed, 
                    getString(R.string.app_name))
                permissionDialog = AlertDialogs.showTwoButtonDialog(
                    this,
                    title,
                    message,
                    getString(R.string.ok3),
                    getString(R.string.to_setting),
                    OpenSettingsAction(this),
                    AMTPermissionDismissAction(this)
                )
            }
        }
    }

    /**
     * Order matters: EventBus is registered before anything can post to this screen, and the
     * receiver before the adapter can change. Extras are read before the catalog lookup, and the
     * catalog lookup runs before the gear and mode lists are built from it.
     */
    override fun onViewReady() {
        EventBus.getDefault().register(this)
        // With permission, this only asks to turn the adapter on; connecting is left to onResume
        // or the receiver.
        if (deviceManager.hasBluetoothPermission()) {
            if (!DeviceViewModel.isBluetoothEnabled()) {
                deviceManager.enableBluetooth(enableBluetoothLauncher)
            }
        } else {
            requestBluetoothPermissions()
        }

        // The same action string the receiver compares against
        // BluetoothAdapter.ACTION_STATE_CHANGED. onDestroy unregisters it.
        val filter = IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        registerReceiver(bluetoothReceiver, filter)

        // 1. 设置状态栏颜色
        window.statusBarColor = ContextCompat.getColor(this, R.color.b001_nav)
        // Content now draws under the system bars, which is why the top bar gets status-bar
        // padding and the bottom bar gets inset padding below.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // 2. 获取状态栏高度（单位：像素）
        val statusBarHeight = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop

        // 3. 设置顶部布局的paddingTop，让内容避开状态栏
        binding?.topBar?.setPadding(0, statusBarHeight, 0, 0)

        // 4. 底部 inset padding
        setupBottomInsetPadding(binding?.bottomBar)

        // Missing extras become empty strings, not null, so the later isBlank checks cover both
        // cases.
        deviceAddress = intent.getStringExtra("deviceAddress").orEmpty()
        deviceName = intent.getStringExtra("deviceName").orEmpty()
        // The alias is only displayed; deviceName, not the alias, drives the catalog lookup.
        binding?.tvName?.text = intent.getStringExtra("deviceAlias").orEmpty()

        // ── 按分辨率调整尺寸 ──
        binding?.let { binding ->
            if (ScreenInfo.width() > 720 && ScreenInfo.height() < 2000) {
                // Screens wider than 720 px and shorter than 2000 px, such as 1080×1920, get a 260
                // dp circle and 60×42 dp buttons. This test runs first, so such screens never
                // reach the later branches.
                binding.controlPanel.setPadding(0, 5, 0, 5)
                val rhLp = binding.circleLayout.layoutParams as ConstraintLayout.LayoutParams
                rhLp.topMargin = 0
                rhLp.width = DensityUtils.dpToPx(260f)
                rhLp.height = DensityUtils.dpToPx(260f)
                binding.btnAdd.layoutParams.width = DensityUtils.dpToPx(60f)
                binding.btnAdd.layoutParams.height = DensityUtils.dpToPx(42f)
                binding.btnSub.layoutParams.width = DensityUtils.dpToPx(60f)
                binding.btnSub.layoutParams.height = DensityUtils.dpToPx(42f)
                binding.rvMode.setPadding(0, DensityUtils.dpToPx(20f), 0, DensityUtils.dpToPx(20f))

            } else if (ScreenInfo.width() == 720 && ScreenInfo.height() == 1600) {
                // Only 720×1600 screens whose system density is below 1.76 get the larger
                // mode-list padding; other 720×1600 screens keep the XML layout.
                val density = Resources.getSystem().displayMetrics.density
                if (density < 1.76) {
                    binding.rvMode.setPadding(0, DensityUtils.dpToPx(60f), 0, DensityUtils.dpToPx(50f))
                }
            } else if (ScreenInfo.width() == 480) {
                // Width exactly 480 is tested before the ≤720×≤1280 branch, so a 480×800 screen
                // takes only this branch: side margins and smaller buttons, with the circle size
                // untouched. Screens matching no branch, such as 1080×2400, keep the XML sizes.
                val margin = DensityUtils.dpToPx(20f)
                binding.contentLayout.setPadding(margin, 0, margin, 0)
                val rhLp = binding.circleLayout.layoutParams as ConstraintLayout.LayoutParams
                rhLp.topMargin = 0
                binding.btnAdd.layoutParams.width = DensityUtils.dpToPx(52f)
                binding.btnAdd.layoutParams.height = DensityUtils.dpToPx(36f)
                binding.btnSub.layoutParams.width = DensityUtils.dpToPx(52f)
                binding.btnSub.layoutParams.height = DensityUtils.dpToPx(36f)
            } else if (ScreenInfo.width() <= 720 && ScreenInfo.height() <= 1280) {
                // The remaining small screens, such as 720×1280, get a 210 dp circle, 52×36 dp
                // buttons and smaller strength and time text.
                binding.controlPanel.setPadding(0, 5, 0, 5)
                val margin = DensityUtils.dpToPx(20f)
                binding.contentLayout.setPadding(margin, DensityUtils.dpToPx(10f), margin, 0)
                val rhLp = binding.circleLayout.layoutParams as ConstraintLayout.LayoutParams
                rhLp.topMargin = 0
                rhLp.width = DensityUtils.dpToPx(210f)
                rhLp.height = DensityUtils.dpToPx(210f)
                binding.btnAdd.layoutParams.width = DensityUtils.dpToPx(52f)
                binding.btnAdd.layoutParams.height = DensityUtils.dpToPx(36f)
                binding.btnSub.layoutParams.width = DensityUtils.dpToPx(52f)
                binding.btnSub.layoutParams.height = DensityUtils.dpToPx(36f)
                val velLp = binding.ivRightIndicator.layoutParams as ConstraintLayout.LayoutParams
                velLp.marginStart = DensityUtils.dpToPx(20f)
                binding.tvLeftStrength.textSize = 24f
                binding.tvRightStrength.textSize = 24f
                binding.tvStrength.textSize = 24f
                binding.tvTime.textSize = 8f
                binding.rvMode.setPadding(0, DensityUtils.dpToPx(16f), 0, DensityUtils.dpToPx(10f))
            }
        }

        // Each view gets an AmtControlClickListener with its own number. The add and sub buttons
        // also get long-click listeners numbered 1 and 0.
        binding?.ivMenu?.setOnClickListener(AmtControlClickListener(this, 0))
        binding?.btnStart?.setOnClickListener(AmtControlClickListener(this, 4))
        binding?.disconnectedLayout?.setOnClickListener(AmtControlClickListener(this, 5))
        binding?.btnLeft?.setOnClickListener(AmtControlClickListener(this, 6))
        binding?.btnRight?.setOnClickListener(AmtControlClickListener(this, 7))
        binding?.btnBoth?.setOnClickListener(AmtControlClickListener(this, 8))
        binding?.btnMute?.setOnClickListener(AmtControlClickListener(this, 9))
        binding?.btnAdd?.setOnClickListener(AmtControlClickListener(this, 10))
        binding?.btnSub?.setOnClickListener(AmtControlClickListener(this, 11))
        binding?.btnAdd?.setOnLongClickListener(AmtControlLongClickListener(this, 1))
        binding?.btnSub?.setOnLongClickListener(AmtControlLongClickListener(this, 0))
        binding?.btnStrength?.setOnClickListener(AmtControlClickListener(this, 1))
        binding?.btnLeftStrength?.setOnClickListener(AmtControlClickListener(this, 2))
        binding?.btnRightStrength?.setOnClickListener(AmtControlClickListener(this, 3))
        
        // 获取当前设备型号
        modeInfo = DeviceCatalog.findDevice(deviceName)
        
        // Draws the initial state from the device list's cached entry for this address, and stops
        // at the first match. With no match, neither branch runs and the controls keep their
        // layout alpha until a connection event arrives.
        for (status in deviceManager.getDeviceList()) {
            if (status.macAddress == deviceAddress) {
                if (deviceManager.isConnected(deviceAddress)) {
                    showDeviceName()
                    lastBattery = status.battery
                    // A negative battery level leaves the icon as it is. So the "<= 0" branch
                    // below is reached only for exactly 0.
                    if (status.battery >= 0) {
                        // Worked example: 80 → icon 3, 50 → icon 2, 20 → icon 1, 0 → icon 0.
                        // Profile icons win over the default mipmaps.
                        val powerImage = when {
                            status.battery >= 67 -> modeInfo?.batteryIcon3 ?: R.mipmap.power_3_3// >=67% 满电
                            status.battery >= 34 -> modeInfo?.batteryIcon2 ?: R.mipmap.power_3_2 // >=34% 中电
                            status.battery <= 0  -> modeInfo?.batteryIcon0 ?: R.mipmap.power0_r // <=0% 空电
                            else                 -> modeInfo?.batteryIcon1 ?: R.mipmap.power_3_1 // <34% 低电
                        }
                        TextFormatUtils.setImageIfChanged(binding?.ivPower, powerImage)
                        binding?.ivPower?.visibility = View.VISIBLE // 显示图片
                    }
                    val timeDisplay = ToastUtils.formatTime(status.time, true)
                    binding?.tvTime?.text = timeDisplay
                    setControlsEnabled(true)
                } else {
                    setControlsEnabled(false)
                }
                break
            }
        }

        // One gear option per speed id, for example five ids → "1".."5". With no profile the count
        // is 1. An empty speedIds list gives a count of 0, so the loop adds nothing and the picker
        // has no options.
        gearCount = modeInfo?.speedIds?.let {  modeInfo?.speedIds?.size } ?: 1
        val items = ArrayList<String>()
        for (i in 1..gearCount) {
            items.add(i.toString())
        }
        gearOptions = items

        // 设置模式列表适配器
        modeAdapter = ControlItemAdapter(AmtModeSelectAction(this), AmtModeEditAction(this))
        // Each item is identified by mode.cmd; updateModeSelection compares item.cmd with the mode
        // the device reports.
        val itemList = mutableListOf<ControlItem>()
        modeInfo?.modes?.let {
            for (mode in it) {
                val name = getString(mode.name)
                itemList.add(ControlItem(mode.cmd, name,  mode.defaultIcon, mode.selectedIcon))
                modeNames[mode.cmd] = name
            }
        }
        modeAdapter?.submitList(itemList)
        // Three modes per row.
        val layoutManager = GridLayoutManager(this, 3)
        binding?.rvMode?.layoutManager = layoutManager
        binding?.rvMode?.adapter = modeAdapter
        // 增加 Item 添加/删除动画
        binding?.rvMode?.itemAnimator = DefaultItemAnimator().apply {
            // Adding and removing items are both animated over 300 ms.
            addDuration = 300
            removeDuration = 300
        }
    }

    /**
     * Built on first use. If any getString call throws, the list is null and SpinnerPopupWindow
     * receives null.
     */
    val menuItems: List<SpinnerPopWindowData>? by lazy {
        try {
            listOf(
                SpinnerPopWindowData(getString(R.string.about_us), null, R.mipmap.icon_menu_about),
                SpinnerPopWindowData(getString(R.string.connect_help_title), null, R.mipmap.icon_menu_help),
                SpinnerPopWindowData(getString(R.string.reconnect), null, R.mipmap.icon_refresh),
                SpinnerPopWindowData(getString(R.string.edit_name), null, R.mipmap.icon_menu_edit),
                SpinnerPopWindowData(getString(R.string.delete), R.color.delete, R.mipmap.icon_menu_delete)
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Created on first access. The isShowing check in onDeviceRunStatusInfo counts as access, so a
     * power-off status builds the popup even if the menu was never opened.
     */
    val menuPopup by lazy { SpinnerPopupWindow(this, menuItems, AMTControlMenuListener(this)) }

    /**
     * Only pauses the animator, keeping its progress so onResume can continue it.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (breathAnimator?.isRunning == true) {
            breathAnimator?.pause()
        }
    }

    /**
     * Clears isStarted, which showRecordSheet reads to decide between resetting the timer text and
     * opening the sheet.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        isStarted = false
        // A paused animator resumes only if the device is connected and the last status was power
        // state 2. If runStatus is null, the animator stays paused.
        if (breathAnimator?.isPaused == true) {
            // 仅在设备仍处于工作状态时恢复
            if (deviceManager.isConnected(deviceAddress)) {
                runStatus?.let {
                    if (it.powerState == 2) {
                        breathAnimator?.resume()
                    } else {
                        stopBreathAnimation()
                    }
                }
            } else {
                stopBreathAnimation()
            }
        }

        // Without permission nothing here runs; the permission request comes from onViewReady,
        // checkDeviceReady or the Disconnected handler.
        if (deviceManager.hasBluetoothPermission()) {
            if (DeviceViewModel.isBluetoothEnabled()) {
                bluetoothDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        bluetoothDialog = null
                    }
                }
                // Returns at once if the device is already connected, so a resume doesn't
                // reconnect a live link.
                connectDevice()
                // The status request here pairs with clearWriteQueue in onStop, so syncing runs only while the
                // page is visible.
                if (!deviceAddress.isBlank()) {
                    // Without a profile the new protocol is assumed; Connected sends the same
                    // request.
                    deviceManager.sendCommand36(
                        deviceAddress,
                        modeInfo?.usesNewProtocol ?: true
                    )
                }
            } else {
                // Adapter off: hide name and battery, show the disconnected layout, and open the
                // Bluetooth-off dialog (at most one at a time).
                resetDisplay()
                binding?.disconnectedLayout?.visibility = View.VISIBLE
                binding?.connectingLayout?.visibility = View.INVISIBLE
                showBluetoothOffDialog()
            }
            // Permission is present at this point, so any permission dialog still open is closed.
            permissionDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    permissionDialog = null
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when another screen covers this one, so writes still
        // waiting in the queue are dropped.
        deviceManager.clearWriteQueue(deviceAddress)
    }

    /**
     * True only with permission, a non-blank address and a live connection. Missing permission
     * always triggers a request, even when showTip is false; the two other failures toast only
     * when showTip is true.
     */
    fun checkDeviceReady(showTip: Boolean): Boolean {
        return if (deviceManager.hasBluetoothPermission()) {
            if (!deviceAddress.isBlank()) {
                if (deviceManager.isConnected(deviceAddress)) {
                    true
                } else {
                    if (showTip) {
                        val msg = getString(R.string.device_unconnect)
                        showToast(msg)
                    }
                    false
                }
            } else {
                if (showTip) {
                    val msg = getString(R.string.no_device)
                    showToast(msg)
                }
                false
            }
        } else {
            requestBluetoothPermissions()
            false
        }
    }

    /** The confirm button of AMTConfirmAction's prompt: leaves the screen. */
    fun confirmExit() = finish()

    /**
     * Dims the controls even when no connect is started, which happens while stopping or with a
     * blank address.
     */
    fun connectDevice() {
        if (deviceManager.isConnected(deviceAddress)) {
            return
        }
        setControlsEnabled(false)
        if (!stopping && !deviceAddress.isBlank()) {
            deviceManager.connectToDevice(
                deviceAddress,
                modeInfo?.usesNewProtocol ?: true,
                true
            )
        }
    }

    // ── 设备名称 显示 ──
    fun showDeviceName() {
        binding?.let {
            if (it.tvName.visibility != View.VISIBLE) {
                it.tvName.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the alpha changes (1 or 0.4); taps still reach the listeners, so handlers must check
     * the connection themselves, for example through checkDeviceReady.
     */
    fun setControlsEnabled(enabled: Boolean) {
        val alpha = if (enabled) 1f else 0.4f
        binding?.modeLayout?.alpha = alpha
        binding?.controlPanel?.alpha = alpha
    }

    // ── 隐藏设备名称和电量 ──
    fun resetDisplay() {
        // Also resets lastBattery, so the next battery event redraws and shows the icon.
        binding?.let {
            if (it.tvName.visibility == View.VISIBLE) {
                it.tvName.visibility = View.INVISIBLE
            }
            if (it.ivPower.visibility == View.VISIBLE) {
                it.ivPower.visibility = View.INVISIBLE
            }
        }
        lastBattery = -1
    }

    // ── 恢复为开始按钮 ──
    fun showStartState() {
        // Cancels the breathing animation and shows the start icon, the start text and a hidden
        // pause indicator; used for power-off and disconnects.
        stopBreathAnimation()
        binding?.let {
            TextFormatUtils.setImageIfChanged(it.ivStart, R.mipmap.b001_control_icon_start)
            val startText = getString(R.string.start)
            it.tvStart.text = startText
            it.pauseIndicator.visibility = View.INVISIBLE
        }
    }

    /**
     * The animator is cancelled and nulled, not paused, so power state 2 can start a new one. The
     * alpha is reset because a cancel can leave the icon part-faded.
     */
    fun stopBreathAnimation() {
        breathAnimator?.cancel()
        breathAnimator = null
        binding?.ivStart?.alpha = 1f
        binding?.pauseIndicator?.visibility = View.INVISIBLE
    }

    /**
     * The positive action dismisses the dialog and calls openBluetooth; the dismiss callback
     * clears btDialogShown so the dialog can open again.
     */
    fun showBluetoothOffDialog() {
        if (btDialogShown) return
        btDialogShown = true
        bluetoothDialog = AlertDialogs.showBleOffDialog(
            this,
            { dialog ->
                dialog.dismiss()
                openBluetooth()
            },
            { btDialogShown = false }
        )
    }

    /**
     * Values below 10 get a leading zero: 7 → "07", 12 → "12", 100 → "100".
     */
    fun updateStrengthText(strength: Int, left: Int, right: Int) {
        val prefixStrength = if (strength < 10) "0" else ""
        val prefixLeft = if (left < 10) "0" else ""
        val prefixRight = if (right < 10) "0" else ""
        binding?.let {
            it.tvStrength.text = prefixStrength + strength
            it.tvLeftStrength.text = prefixLeft + left
            it.tvRightStrength.text = prefixRight + right
        }
    }

    // ── 档位选择 ──
    fun showGearPicker() {
        // Shares isClickLocked with sendPositionMode; here the lock is released after 500 ms.
        if (isClickLocked) return
        isClickLocked = true
        val title = getString(R.string.custom_sel_gear_tip)
        val picker = SinglePickerDialog()
        val bundle = Bundle()
        // With no status, position 3 is assumed. The strength is read for the current position:
        // position 2 with rightStrength 4 gives "4", index 3 among "1".."5".
        val mode = runStatus?.positionMode ?: 3
        val strength = when (mode) {
            1 -> runStatus?.leftStrength ?: 0
            2 -> runStatus?.rightStrength ?: 0
            else -> runStatus?.strength ?: 0
        }
        // indexOf gives -1 when the strength isn't an option, for example 0; null options give 0.
        val index = gearOptions?.indexOf(strength.toString()) ?: 0
        bundle.putStringArray("options_data", gearOptions?.toTypedArray())
        bundle.putInt("current_index", index)
        bundle.putString("title", title)
        picker.arguments = bundle
        gearPickerSheet = picker
        // A value that can't be parsed as an Int is dropped silently.
        picker.onValueSelected = { value ->
            try {
                sendGear(value.toInt())
            } catch (e: Exception) {
            }
        }
        gearPickerSheet?.show(supportFragmentManager, "gearPickerSheetDialog")
        lifecycleScope.launch {
            delay(500L)
            isClickLocked = false
        }
    }

    /**
     * Picks the mode for the current position: 1 uses leftMode, 2 uses rightMode, anything else
     * uses mode. It reads runStatus, which onDeviceRunStatusInfo sets before calling here. Custom
     * 0 selects the item whose cmd matches; custom 1 selects the item marked customItem.
     */
    fun updateModeSelection(mode: Int, leftMode: Int, rightMode: Int, position: Int) {
        var currentMode = mode
        if (position == 1) {
            currentMode = leftMode
        } else if (position == 2) {
            currentMode = rightMode
        }
        val status = runStatus ?: return
        val custom = status.custom
        if (custom == 0) {
            var found = false
            modeAdapter?.currentList?.let { list ->
                for ((index, item) in list.withIndex()) {
                    if (item.cmd == currentMode) {
                        modeAdapter?.setSelectedPosition(index)
                        found = true
                        break
                    }
                }
            }
            // With no match, it restores the previous item's normal icon and grey title and clears
            // selectedPosition. If that row isn't on screen, the holder is null and only the
            // position is cleared.
            if (!found) {
                // 未匹配到模式时清除当前选中样式
                val adapter = modeAdapter
                val recyclerView = adapter?.recyclerView
                if (adapter != null && recyclerView != null && adapter.selectedPosition != -1) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(adapter.selectedPosition)
                            as? ControlItemAdapter.ItemViewHolder
                    holder?.icon?.setImageResource(adapter.currentList[adapter.selectedPosition].icon)
                    holder?.icon?.isSelected = false
                    holder?.title?.setTextColor(Color.parseColor("#565656"))
                    adapter.selectedPosition = -1
                }
            }
        } else if (custom == 1) {
            val adapter = modeAdapter
            if (adapter != null) {
                val index = adapter.currentList.indexOfFirst { it.customItem }
                if (index != -1 && index != adapter.selectedPosition) {
                    adapter.setSelectedPosition(index)
                }
            }
        }
    }

    /**
     * Builds a type-4 packet with payload [sequence, cmd, gear]. Position 1 uses cmd 4, position 2
     * uses 6, and anything else, including no status, uses 8. Example: position 2 with gear 3
     * gives [seq, 6, 3].
     */
    fun sendGear(gear: Int) {
        val mode = runStatus?.positionMode ?: 3
        // 位置模式 1/2/其他 对应命令 4/6/8
        val cmd = if (mode != 1) (if (mode != 2) 8 else 6) else 4
        val data = ByteArray(3)
        data[0] = deviceManager.nextSequenceNumber()
        data[1] = cmd.toByte()
        data[2] = gear.toByte()
        deviceManager.sendPacket(deviceAddress, BluetoothLeService.buildPacket(4.toByte(), data), false)
    }

    /**
     * Sends [sequence, 9, mode] as a type-4 packet only when checkDeviceReady passes (toasting
     * otherwise) and no tap lock is held. The lock is released after 800 ms.
     */
    fun sendPositionMode(mode: Int) {
        if (checkDeviceReady(true) && !isClickLocked) {
            isClickLocked = true
            val data = ByteArray(3)
            data[0] = deviceManager.nextSequenceNumber()
            data[1] = 9
            data[2] = mode.toByte()
            deviceManager.sendPacket(deviceAddress, BluetoothLeService.buildPacket(4.toByte(), data), false)
            lifecycleScope.launch {
                delay(800L)
                isClickLocked = false
            }
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0

        // ── 录入记录弹窗 ──
        @JvmStatic
        fun showRecordSheet(activity: AMTControlActivity, address: String) {
            if (activity.isStarted) {
                activity.binding?.tvTime?.text = "00:00"
            } else {
                if (activity.isFinishing || activity.isDestroyed) return
                if (activity.recordShowing) return
                activity.recordShowing = true
                activity.supportFragmentManager.findFragmentByTag("recordSheetDialog")?.let {
                    (it as AddRecordSheetDialog).dismissSafely()
                }
                val title = activity.getString(R.string.done_suck)
                activity.recordSheet = AddRecordSheetDialog().apply {
                    val bundle = Bundle().apply {
                        putString("leftDeviceAddress", address)
                        putString("rightDeviceAddress", address)
                        putString("deviceName", activity.deviceName)
                        putString("title", title)
                        // The duration comes from the current position's entry; with no entry, the
                        // "duration" argument is left out.
                        val valueOfDuration = activity.durations[activity.positionMode]
                        if (valueOfDuration != null) {
                            // 58 and 59 are sent as 60; other values, such as 57, are passed
                            // unchanged.
                            if (valueOfDuration == 58 || valueOfDuration == 59) {
                                putInt("duration", 60)
                            } else {
                                putInt("duration", valueOfDuration)
                            }
                        }
                    }
                    arguments = bundle
                    // Discarding goes through AMTFinishAction, saving through
                    // AMTFinishOnSaveAction, and dismissing through AMTResetFlagAction.
                    onDiscardCallback = AMTFinishAction(activity)
                }
                activity.recordSheet?.onSavedCallback = AMTFinishOnSaveAction(activity)
                activity.recordSheet?.onDismissCallback = AMTResetFlagAction(activity)
                activity.recordSheet?.let { dialog ->
                    val transaction =
                        activity.supportFragmentManager.beginTransaction()
                    transaction.add(dialog, "recordSheetDialog")
                    transaction.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. Events for other addresses, or events that arrive
     * while paused, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryTimeInfo(batteryTimeInfo: BatteryTimeInfo) {
        if (batteryTimeInfo.macAddress == deviceAddress && !paused) {
            if (lastBattery != batteryTimeInfo.battery) {
                lastBattery = batteryTimeInfo.battery
                val resId = when {
                    batteryTimeInfo.battery >= 67 -> modeInfo?.batteryIcon3 ?: R.mipmap.power_3_3// >=67% 满电
                    batteryTimeInfo.battery >= 34 -> modeInfo?.batteryIcon2 ?: R.mipmap.power_3_2 // >=34% 中电
                    batteryTimeInfo.battery <= 0  -> modeInfo?.batteryIcon0 ?: R.mipmap.power0_r // <=0% 空电
                    else                          -> modeInfo?.batteryIcon1 ?: R.mipmap.power_3_1 // <34% 低电
                }
                binding?.let { binding ->
                    val image = binding.ivPower
                    TextFormatUtils.setImageIfChanged(image, resId)
                    // The icon is shown if either minutes or battery are positive, and hidden when
                    // both are 0 or less.
                    if (batteryTimeInfo.timeMinutes > 0 || batteryTimeInfo.battery > 0) {
                        if (image.visibility != View.VISIBLE) {
                            image.visibility = View.VISIBLE
                        }
                    } else {
                        image.visibility = View.INVISIBLE
                    }
                }
            }
            // With a positive total, the remaining minutes are shown: total 30 and elapsed 12 →
            // 18. Otherwise the elapsed minutes are shown.
            var timeDisplay = batteryTimeInfo.timeMinutes
            if (batteryTimeInfo.timeTotal > 0) {
                timeDisplay = batteryTimeInfo.timeTotal - batteryTimeInfo.timeMinutes
            }
            // A null runStatus counts as powered off.
            val isPowerOff = (runStatus?.powerState ?: 0) == 0
            val displayText = if (batteryTimeInfo.timeMinutes <= 0 && isPowerOff) {
                "00:00"
            } else {
                // Stores the elapsed minutes, not the displayed value, under the current position;
                // a later power-off reads this entry to decide on auto-recording.
                ToastUtils.formatTime(timeDisplay, true).also { durations[positionMode] = batteryTimeInfo.timeMinutes }
            }
            binding?.tvTime?.text = displayText
        }
    }
    
    /**
     * Unregisters EventBus and the receiver, stops the animation and cancels the connection before
     * super.onDestroy.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(bluetoothReceiver)
        stopBreathAnimation()
        deviceManager.cancelConnect(deviceAddress)
        super.onDestroy()
    }

    // ── 状态更新 ──
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceRunStatusInfo(deviceRunStatusInfo: DeviceRunStatusAov6863) {
        // Status for other devices is ignored before any field changes.
        if (deviceRunStatusInfo.macAddress != deviceAddress) return
        
        // A power-off report that arrives before any position was seen only shows the disconnected
        // look; runStatus isn't stored.
        if (deviceRunStatusInfo.powerState == 0 && positionMode == -1) {
            setControlsEnabled(false)
            resetDisplay()
            binding?.disconnectedLayout?.visibility = View.VISIBLE
            binding?.connectingLayout?.visibility = View.INVISIBLE
            return
        }
        
        val tmpAddress = deviceRunStatusInfo.macAddress

        // On power-off, it closes the connect-failed dialog, gear picker and menu. If the current
        // position has positive minutes, stopping is set, which blocks reconnects, and
        // auto-recording is launched. This check runs on every power-off status while minutes
        // remain recorded.
        if (deviceRunStatusInfo.powerState == 0) {
            connectFailDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            gearPickerSheet?.dismiss()
            if (menuPopup.isShowing) {
                menuPopup.dismiss()
            }
            val tmpTotalTime = durations[positionMode]
            if (tmpTotalTime != null && tmpTotalTime > 0) {
                stopping = true
                lifecycleScope.launch { autoAddRecordCoroutine(this@AMTControlActivity, tmpAddress) }
            }
        }

        // Position buttons and indicators are redrawn only when the position changes; values other
        // than 1 to 3 update positionMode only.
        if (deviceRunStatusInfo.positionMode != positionMode) {
            positionMode = deviceRunStatusInfo.positionMode
            when (deviceRunStatusInfo.positionMode) {
                1 -> {
                    binding?.btnLeft?.isSelected = true
                    binding?.btnRight?.isSelected = false
                    binding?.btnBoth?.isSelected = false
                    binding?.ivBothIndicator?.alpha = 0f
                    binding?.ivRightIndicator?.alpha = 0.4f
                    binding?.ivLeftIndicator?.alpha = 1f
                }
                2 -> {
                    binding?.btnLeft?.isSelected = false
                    binding?.btnRight?.isSelected = true
                    binding?.btnBoth?.isSelected = false
                    binding?.ivBothIndicator?.alpha = 0f
                    binding?.ivLeftIndicator?.alpha = 0.4f
                    binding?.ivRightIndicator?.alpha = 1f
                }
                3 -> {
                    binding?.btnLeft?.isSelected = false
                    binding?.btnRight?.isSelected = false
                    binding?.btnBoth?.isSelected = true
                    binding?.ivBothIndicator?.alpha = 1f
                    binding?.ivRightIndicator?.alpha = 0f
                    binding?.ivLeftIndicator?.alpha = 0f
                }
            }
        }
        // The mute icon and text update on the first status and whenever mute changes; 1 means
        // muted.
        if (runStatus == null || runStatus?.mute != deviceRunStatusInfo.mute) {
            val muted = deviceRunStatusInfo.mute == 1
            if (muted) {
                binding?.ivMute?.setImageResource(R.mipmap.b001_control_icon_mute_red)
                binding?.tvMute?.text = getString(R.string.mute_on)
            } else {
                binding?.ivMute?.setImageResource(R.mipmap.b001_control_icon_mute_white)
                binding?.tvMute?.text = getString(R.string.mute_off)
            }
            binding?.btnMute?.isSelected = muted
        }
        // Stored before the state switch so updateModeSelection reads this status's custom flag.
        runStatus = deviceRunStatusInfo
        // Power states 0, 1 and 2 are handled; any other value leaves the start button as it is.
        when (deviceRunStatusInfo.powerState) {
            0 -> showStartState() // 停机状态
            1 -> { // 工作中
                updateModeSelection(
                    deviceRunStatusInfo.mode,
                    deviceRunStatusInfo.leftMode,
                    deviceRunStatusInfo.rightMode,
                    deviceRunStatusInfo.positionMode
                )
                updateStrengthText(
                    deviceRunStatusInfo.strength,
                    deviceRunStatusInfo.leftStrength,
                    deviceRunStatusInfo.rightStrength
                )
                // While working, the button shows stop and pause, with no breathing animation.
                stopBreathAnimation()
                TextFormatUtils.setImageIfChanged(binding?.ivStart, R.mipmap.b001_control_icon_stop)
                val pauseText = getString(R.string.pause)
                binding?.tvStart?.text = pauseText
                binding?.pauseIndicator?.visibility = View.INVISIBLE
            }
            2 -> { // 暂停
                TextFormatUtils.setImageIfChanged(binding?.ivStart, R.mipmap.b001_control_icon_start)
                val startText = getString(R.string.start)
                binding?.tvStart?.text = startText
                binding?.pauseIndicator?.visibility = View.VISIBLE
                updateModeSelection(
                    deviceRunStatusInfo.mode,
                    deviceRunStatusInfo.leftMode,
                    deviceRunStatusInfo.rightMode,
                    deviceRunStatusInfo.positionMode
                )
                updateStrengthText(
                    deviceRunStatusInfo.strength,
                    deviceRunStatusInfo.leftStrength,
                    deviceRunStatusInfo.rightStrength
                )
                // Only launches amtRestartBreathAfterDelay when no animator exists, so repeated
                // paused reports don't start more coroutines.
                if (breathAnimator == null) {
                    lifecycleScope.launch { amtRestartBreathAfterDelay(this@AMTControlActivity) }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(status: DeviceState) {
        // A single binding read, used by the branches below.
        val b = binding
        when (status) {
            is DeviceState.Connected -> {
                if (status.deviceAddress == deviceAddress) {
                    // 连接成功：重置重连计数，刷新连接状态
                    reconnectCount = 0
                    showDeviceName()
                    binding?.disconnectedLayout?.visibility = View.INVISIBLE // 隐藏未连接
                    binding?.connectingLayout?.visibility = View.INVISIBLE
                    setControlsEnabled(true)
                    // Asks for status right after connecting, so the screen updates without
                    // waiting for the device.
                    deviceManager.sendCommand36(
                        deviceAddress,
                        modeInfo?.usesNewProtocol ?: true
                    )
                }
            }

            is DeviceState.Disconnected -> { // 断开
                // Every disconnect resets the start button and dims the controls. A retry follows
                // only when not paused, below 5 attempts, not stopping, and the device wasn't last
                // reported powered off.
                if (status.deviceAddress == deviceAddress) {
                    showStartState()
                    setControlsEnabled(false)
                    if (!paused && reconnectCount < maxReconnectAttempts && !stopping) {
                        if (runStatus == null || runStatus?.powerState != 0) {
                            if (deviceManager.hasBluetoothPermission()) {
                                // Before any status, it shows "connecting"; afterwards
                                // "reconnecting" with attempt numbers 1 to 5.
                                val currentAttempt = reconnectCount
                                if (runStatus == null) {
                                    b?.tvConnectStatus?.text = getString(R.string.device_connecting)
                                } else {
                                    b?.tvConnectStatus?.text = getString(
                                        R.string.device_reconnecting,
                                        currentAttempt + 1
                                    )
                                }
                                reconnectCount++
                                deviceManager.connectInBackground(
                                    deviceAddress,
                                    modeInfo?.usesNewProtocol ?: true
                                )
                            } else {
                                requestBluetoothPermissions()
                                resetDisplay()
                                b?.disconnectedLayout?.visibility = View.VISIBLE
                                b?.connectingLayout?.visibility = View.INVISIBLE
                            }
                        }
                    } else if (reconnectCount >= maxReconnectAttempts) {
                        // 重连达上限
                        resetDisplay()
                        // At the limit, name and battery are hidden and the disconnected layout is
                        // shown. durations is cleared and the timer reset, so a later power-off
                        // has no stale minutes to record.
                        b?.disconnectedLayout?.visibility = View.VISIBLE // 显示未连接
                        b?.connectingLayout?.visibility = View.INVISIBLE
                        durations.clear()
                        b?.tvTime?.text = "00:00"
                    } else if (runStatus == null || runStatus?.powerState != 0) {
                        // Reached while paused or stopping with attempts left, when the device
                        // wasn't reported powered off: it shows the disconnected look without
                        // retrying.
                        resetDisplay()
                        b?.disconnectedLayout?.visibility = View.VISIBLE
                        b?.connectingLayout?.visibility = View.INVISIBLE
                    }
                }
            }

            is DeviceState.Connecting -> {
                // During connecting, name and battery are hidden and the connecting layout is
                // shown.
                if (status.deviceAddress == deviceAddress) {
                    resetDisplay()
                    b?.disconnectedLayout?.visibility = View.INVISIBLE
                    b?.connectingLayout?.visibility = View.VISIBLE
                }
            }

            is DeviceState.Error -> {
                // On error, the disconnected look is shown, and the connect-failed dialog opens
                // once while connectFailShown is set; AmtClearConnectFailAction is its dismiss
                // action.
                if (status.deviceAddress == deviceAddress) {
                    resetDisplay()
                    b?.disconnectedLayout?.visibility = View.VISIBLE
                    b?.connectingLayout?.visibility = View.INVISIBLE
                    if (!connectFailShown) {
                        connectFailShown = true
                        val title = getString(R.string.connect_failed)
                        connectFailDialog = AlertDialogs.showMessageDialog(
                            this,
                            title,
                            getString(R.string.i_know),
                            null,
                            AmtClearConnectFailAction(this)
                        )
                    }
                }
            }
            else -> Unit
        }
    }

}
