/*
 * Runs the control screen for a pair of pumps, one per side, each known by its Bluetooth address,
 * with one side selected for the shared controls. Commands go out as packets through the shared
 * DeviceViewModel, and replies come back as EventBus events (run status, battery and time,
 * connection state) that fill runStatusMap and durationMap and redraw the side panels. The level
 * buttons, gear picker and mode grid act on the selected address, and the level buttons write
 * their new level into runStatusMap before the pump answers. When a pump reports power off,
 * autoAddRecord sets autoAdding, which stops reconnects, and opens the record sheet; handleSideOff
 * then closes the screen when both sides are off or moves the selection to the other side.
 * Lifecycle callbacks gate all of this: paused drops battery updates and reconnect retries,
 * onResume reconnects, and onDestroy unsubscribes before disconnecting both pumps.
 */
package com.rentelio.veldavel.ui.activity.control

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import app.custom.CustomStepsFragment.CustomSteps
import com.rentelio.veldavel.data.model.VeldaVelDevice
import app.ui.binding.ActivityMz512controlBinding
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.control.GearAdapter
import app.control.GearSpanSizeLookup
import app.control.ControlItem
import app.control.ItemClickHandler
import app.control.ItemSpacingDecoration
import app.control.MZ512BindClickListener
import app.control.MZ512ClearConnectFailedAction
import app.control.MZ512ClearRecordSheetAction
import app.control.MZ512ClickListener
import app.control.MZ512ConfirmAction
import app.control.MZ512ControlLongClickListener
import app.control.MZ512CustomLaunchAction
import app.control.MZ512RefreshAction
import app.control.MZ512RefreshAltAction
import app.control.MZ512RemoveDeviceAction
import app.control.MZ512ResetFlagAction
import app.control.MZ512ResultCallback
import app.control.OpenSettingsAction
import app.control.StepsListHandler
import app.control.mz512GearPickerAfterDelay
import app.control.mz512ClickUnlockAfterDelay
import app.custom.CustomStepsFragment
import app.devicemgr.CustomStepsLoader
import app.devicemgr.DeviceViewModelHolder
import app.statistics2.AddRecordSheetDialog
import app.ui.SinglePickerDialog
import app.ui.SpinnerPopWindowData
import app.ui.SpinnerPopupWindow
import app.veldavel.AlertDialogs
import app.veldavel.LocaleUtils
import app.veldavel.TextFormatUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusMZ512
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import common.ToastUtils
import devices.DeviceCatalog
import devices.DeviceProfile
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.DensityUtils

/**
 * The MZA512/MZA513 screen: one or two pumps (left and right) with their status, time and battery;
 * level - and +, the mode grid with the custom program, light, touch vibration and long vibration,
 * power off with the record sheet, swapping sides and the menus. Its listeners live in app.control
 * (MZ512*) and beside it (PumpActionListener, PumpMenuListener).
 */
class MZ512ControlActivity : BaseActivity<ActivityMz512controlBinding>() {

    /**
     * Built by the viewBinding delegate from ControlBindingInflater; the companion's static
     * helpers reach the same views through activity.viewBinding.
     */
    private val viewBinding: ActivityMz512controlBinding by viewBinding(bindingInflater = ControlBindingInflater)

    /**
     * Addresses of the left and right pumps, read from the intent; an empty string means that side
     * has no pump, and every per-side branch below matches incoming events against these two
     * strings.
     */
    var leftDeviceAddress: String = ""
    var rightDeviceAddress: String = ""

    /**
     * Function object that inflates the layout for the viewBinding delegate.
     */
    object ControlBindingInflater : (LayoutInflater) -> ActivityMz512controlBinding {
        override fun invoke(inflater: LayoutInflater): ActivityMz512controlBinding {
            return ActivityMz512controlBinding.inflate(inflater)
        }
    }

    /**
     * Device records for each side, refreshed by updateSideSelection; updateControlUi only checks
     * them for null to show or hide each panel.
     */
    private var leftDevice: VeldaVelDevice? = null
    private var rightDevice: VeldaVelDevice? = null

    /**
     * Opens the record sheet through the companion helper, then hides any side panel whose device
     * record is null.
     */
    private fun onDeviceFinished(address: String) {
        onDeviceFinished(this, address)
        updateControlUi()
    }

    private fun autoAddRecord(address: String) {
        // Open dialogs and popups are closed first, so the record sheet does not open behind them;
        // a record is offered only for a side with a known session time.
        currentDialog?.let { if (it.isShowing) it.dismiss() }
        gearSheet?.dismiss()
        if (menuPopup.isInitialized() && menuPopup.value.isShowing) menuPopup.value.dismiss()
        if ((durationMap[address] ?: 0) <= 0) return
        // autoAdding stays true until handleSideOff clears it; meanwhile connectDevices does
        // nothing and a disconnect only shows the offline text.
        autoAdding = true
        lifecycleScope.launch {
            // The dismissed dialogs get 300 ms before the sheet is added.
            delay(300)
            onDeviceFinished(address)
        }
    }

    /**
     * Callback for bluetoothManager.findDeviceByMac: writes the device's name into the left panel,
     * or empty text for null; the secondary binder below does the same for the right panel.
     */
    class PrimaryDeviceNameBinder(private val binding: ActivityMz512controlBinding) : (VeldaVelDevice?) -> Unit {
        override fun invoke(device: VeldaVelDevice?) {
            binding.leftItem.nameText.text = device?.displayName ?: ""
        }
    }

    class SecondaryDeviceNameBinder(private val binding: ActivityMz512controlBinding) : (VeldaVelDevice?) -> Unit {
        override fun invoke(device: VeldaVelDevice?) {
            binding.rightItem.nameText.text = device?.displayName ?: ""
        }
    }

    /**
     * Gson type token subclass, which keeps the generic List<CustomSteps> type at runtime where a
     * class literal loses it to erasure; the left and right versions carry the same type.
     */
    class LeftStepsTypeToken : TypeToken<List<CustomSteps>>()

    class RightStepsTypeToken : TypeToken<List<CustomSteps>>()

    private fun initView() {
        /**
         * When a device name and address are passed in, onViewReady later sets other listeners on
         * both buttons in place of these ones.
         */
        viewBinding.addButton.setOnClickListener {
            // Ignore taps until the previous one has settled
            if (hasPendingDismiss) return@setOnClickListener
            // hasPendingDismiss stays true for 500 ms (delayedFlagReset), so a burst of taps
            // raises each side's level only once.
            hasPendingDismiss = true
            // Both sides move together: each side with an address steps from its own last level.
            if (leftDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_ADD, leftDeviceAddress)
            }
            if (rightDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_ADD, rightDeviceAddress)
            }
            lifecycleScope.launch { delayedFlagReset() }
        }

        viewBinding.deleteButton.setOnClickListener {
            if (leftDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_MIN, leftDeviceAddress)
                // About 800 ms after the decrease, the left device is told it is side 1; the address is
                // read again when the delay ends, so a change in between redirects that command.
                lifecycleScope.launch { sendLeftSideDelayed() }
            }
            if (rightDeviceAddress.isNotEmpty()) {
                sendSetGearCmd(SettingCommand.GEAR_MIN, rightDeviceAddress)
                // About 800 ms after the decrease, the right device is told it is side 2, using whatever
                // right address is held when the delay ends.
                lifecycleScope.launch { sendRightSideDelayed() }
            }
            // Redraws the side panels and the selected pump's display about 300 ms after the tap.
            lifecycleScope.launch { refreshControlUiDelayed() }
        }

    }

    private suspend fun delayedFlagReset() {
        delay(500)
        hasPendingDismiss = false

    }
    /**
     * sendSide ignores the call if, by the end of the delay, the address is blank or its pump is
     * not connected.
     */
    suspend fun sendLeftSideDelayed() {
        delay(800)
        sendSide(1, this, leftDeviceAddress)
    }
    suspend fun sendRightSideDelayed() {
        delay(800)
        sendSide(2, this, rightDeviceAddress)
    }

    /**
     * Only shows or hides each side's panel by whether its device record exists; updateControlUI
     * draws the selected pump's status.
     */
    private fun updateControlUi() {
        if (leftDevice == null) {
            viewBinding.leftItem.root.visibility = View.GONE
        } else {
            viewBinding.leftItem.root.visibility = View.VISIBLE
        }

        if (rightDevice == null) {
            viewBinding.rightItem.root.visibility = View.GONE
        } else {
            viewBinding.rightItem.root.visibility = View.VISIBLE
        }
    }

    /**
     * The wait runs on the IO dispatcher and the redraw on Main, since both update methods touch
     * views.
     */
    suspend fun refreshControlUiDelayed() {
        withContext(Dispatchers.IO) {
            delay(300)
        }
        withContext(Dispatchers.Main) {
            updateControlUi()
            updateControlUI()
        }
    }

    /** The two gear steps of the level buttons. */
    enum class SettingCommand { GEAR_ADD, GEAR_MIN }

    /**
     * One level up or down for [address], from its last known level (the lowest when none is
     * known) within minGear..maxGear; the level is kept as the side's status and sent as gear.
     */
    fun sendSetGearCmd(command: SettingCommand, address: String) {
        // A missing status is created and stored here, starting at the lowest level, so the first
        // GEAR_ADD on a new address sends 2.
        val status = runStatusMap.getOrPut(address) { DeviceRunStatusMZ512(0, 0, minGear) }
        val step = if (command == SettingCommand.GEAR_ADD) 1 else -1
        // Clamped to minGear..maxGear: with maxGear 9, 9 + 1 stays 9 and 1 - 1 stays 1, and the
        // clamped level is still sent again.
        status.strength = (status.strength + step).coerceIn(minGear, maxGear)
        // The next run-status event then redraws the screen even if nothing else in it differs.
        forceStatusRefresh = true
        sendGearTo(status.strength, address)
    }

    /**
     * Shared device manager from DeviceViewModelHolder; every connect, packet and device lookup on
     * this screen goes through it.
     */
    val bluetoothManager: DeviceViewModel = DeviceViewModelHolder.deviceViewModel
    /**
     * The pump the shared controls act on; set from the intent, by switchSide and by
     * handleSideOff.
     */
    var selectedAddress = ""
    var deviceName = ""
    var modelInfo: DeviceProfile? = null

    /** The last status of each side's pump, by address; the level buttons update it ahead of the pump. */
    val runStatusMap = LinkedHashMap<String, DeviceRunStatusMZ512>()

    /** Each side's session time in seconds, the duration of its record. */
    val durationMap = LinkedHashMap<String, Int>()
    /**
     * Mode command to its display name, filled from the profile in onViewReady and used for the
     * panel's mode text.
     */
    private val modeNames = HashMap<Int, String>()
    /**
     * Gear picker options, the strings "1" through maxGear.
     */
    private var modeList: List<String> = emptyList()
    val minGear = 1
    /**
     * Replaced in onViewReady by the number of speed ids in the profile, or 1 without a profile.
     */
    var maxGear = 9
    lateinit var gearAdapter: GearAdapter
    /**
     * Empty when the saved language is zh, a single space otherwise.
     */
    var gearSeparator = ""
    var stepsData: StepsData? = null
    var fallbackStepsData: StepsData? = null
    var pendingItems: MutableList<CustomStepsFragment.CustomSteps>? = null
    var previousItems: MutableList<CustomStepsFragment.CustomSteps>? = null
    lateinit var addDeviceForResult: ActivityResultLauncher<Intent>
    lateinit var customForResult: ActivityResultLauncher<Intent>
    /**
     * The last message, delete or connect-failed dialog; autoAddRecord dismisses it before a
     * record sheet opens.
     */
    var currentDialog: AlertDialog? = null
    private var reconnectDialog: AlertDialog? = null
    private var permissionDialog: AlertDialog? = null
    private var gearSheet: SinglePickerDialog? = null
    private var recordSheet: AddRecordSheetDialog? = null

    /** The address whose side menu is open. */
    var menuTargetAddress = ""
    /**
     * Reconnect attempts per side since that side's last Connected event, capped at maxRetryCount.
     */
    var leftRetryCount = 0
    var rightRetryCount = 0
    private val maxRetryCount = 5

    /** The swap icon's flip angle after the last swap. */
    var swapRotation = 0f
    var initialized = false

    /** The side a picked pump goes to. */
    var selectingLeft = false

    /** A session is ending (power off, record sheet): no reconnects meanwhile. */
    var autoAdding = false
    /**
     * True between onPause and onResume; battery updates are dropped and reconnect retries stop
     * meanwhile.
     */
    private var paused = false

    // Click guards and shown-once flags; each is cleared where its listener says.
    var inCooldown = false
    var forceStatusRefresh = false
    var shutdownDialogShown = false
    var connectFailedShown = false
    var permissionDialogShowing = false
    var recordSheetShowing = false
    var isExecuting = false
    private var reconnectPromptShown = false

    /**
     * Built lazily so getString runs only once the activity's resources are available; the side
     * menu reuses the last three entries.
     */
    private val menuItems by lazy {
        listOf(
            SpinnerPopWindowData(getString(R.string.about_us), icon = R.mipmap.icon_menu_about),
            SpinnerPopWindowData(getString(R.string.use_help), icon = R.mipmap.icon_menu_help),
            SpinnerPopWindowData(getString(R.string.reconnect), icon = R.mipmap.icon_refresh),
            SpinnerPopWindowData(getString(R.string.edit_name), icon = R.mipmap.icon_menu_edit),
            SpinnerPopWindowData(getString(R.string.delete), titleColor = R.color.delete, icon = R.mipmap.icon_menu_delete),
        )
    }

    /** The title bar's menu (about, help, reconnect, rename, delete) for the selected pump. */
    val menuPopup: Lazy<SpinnerPopupWindow> = lazy { SpinnerPopupWindow(this, menuItems, PumpActionListener(this)) }

    /** A side's menu (reconnect, rename, delete) on a long press of its panel. */
    private val deviceMenuPopup by lazy { SpinnerPopupWindow(this, menuItems.drop(2), PumpMenuListener(this)) }

    /**
     * Reacts to the Bluetooth adapter turning off or on, but only while this screen is resumed.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isActivityResumed(this@MZ512ControlActivity) || intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_OFF -> {
                    // Power state -1 marks both sides as having no known state, unlike 0 (reported
                    // off), so they are still retried on disconnect and not counted as off by
                    // handleSideOff.
                    runStatusMap[leftDeviceAddress]?.powerState = -1
                    runStatusMap[rightDeviceAddress]?.powerState = -1
                    showOffline(true, R.string.click_reconnect)
                    showOffline(false, R.string.click_reconnect)
                    showReconnectDialog()
                }
                BluetoothAdapter.STATE_ON -> {
                    reconnectDialog?.dismiss()
                    // Bluetooth back on reconnects both sides, or asks for the permission first.
                    if (bluetoothManager.hasBluetoothPermission()) connectDevices() else requestBluetoothPermissions()
                }
            }
        }
    }

    override fun onViewReady() {
        initView()
        EventBus.getDefault().register(this)
        val bind = viewBinding
        // Top padding is the status bar height, or tipMarginTop when that height is not positive.
        bind.titleBar.rootBox.setPadding(0, getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop, 0, 0)
        bind.titleBar.titleText.text = getString(R.string.act_control_title)
        bind.titleBar.leftBox.setOnClickListener(MZ512ClickListener(this, 0))
        bind.titleBar.rightBox.visibility = View.VISIBLE
        bind.titleBar.rightIcon.visibility = View.VISIBLE
        bind.titleBar.rightIcon.setImageResource(R.mipmap.setting)
        bind.titleBar.rightBox.setOnClickListener(MZ512BindClickListener(this, bind, 0))
        // Unregistered in onDestroy.
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // Both launchers share one callback type, told apart by its first argument: 0 for
        // addDeviceForResult, 1 for customForResult.
        addDeviceForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MZ512ResultCallback(0, this))
        customForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MZ512ResultCallback(1, this))

        gearSeparator = if (LocaleUtils.getSavedLanguage(this) == "zh") "" else " "
        selectedAddress = intent.getStringExtra("deviceAddress") ?: ""
        leftDeviceAddress = intent.getStringExtra("leftDeviceAddress") ?: ""
        rightDeviceAddress = intent.getStringExtra("rightDeviceAddress") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""
        // The profile found by device name drives the mode grid, level range, battery icons, the
        // protocol flag and whether the side command is sent.
        modelInfo = DeviceCatalog.findDevice(deviceName)

        bind.leftItem.lrText.text = getString(R.string.act_control_left)
        bind.rightItem.lrText.text = getString(R.string.act_control_right)
        // Sides already connected show their battery and are told their side.
        for (device in bluetoothManager.getDeviceList()) {
            // A device matching neither side's address is skipped; matching left gives side 1,
            // matching right side 2.
            val side = if (device.macAddress == leftDeviceAddress) 1 else if (device.macAddress == rightDeviceAddress) 2 else continue
            if (!bluetoothManager.isConnected(device.macAddress)) continue
            val item = if (side == 1) bind.leftItem else bind.rightItem
            // A negative battery leaves the battery box as the layout has it.
            if (device.battery >= 0) {
                TextFormatUtils.setImageIfChanged(item.powerIcon, batteryIcon(device.battery))
                item.powerBox.visibility = View.VISIBLE
            }
            lifecycleScope.launch {
                delay(100)
                sendSide(side, this@MZ512ControlActivity, device.macAddress)
            }
        }

        gearAdapter = GearAdapter(15f, ItemClickHandler(this), MZ512CustomLaunchAction(this))
        val items = ArrayList<ControlItem>()
        // Each profile mode becomes a grid cell keyed by its command, which is how updateControlUI
        // matches a reported mode to a cell.
        modelInfo?.modes?.forEach { mode ->
            val name = getString(mode.name)
            items.add(ControlItem(mode.cmd, name, mode.defaultIcon, mode.selectedIcon))
            modeNames[mode.cmd] = name
        }
        if (modelInfo?.supportsCustom == true) {
            items.add(ControlItem(-1, getString(R.string.act_control_custom), R.mipmap.control_custom, R.mipmap.control_custom_selected, false, true))
        }
        gearAdapter.submitList(items)
        // Five cells use a 6-span grid laid out by GearSpanSizeLookup; four cells use 2 columns;
        // any other count uses 3.
        if (items.size == 5) {
            bind.recyclerView.layoutManager = GridLayoutManager(this, 6).apply { spanSizeLookup = GearSpanSizeLookup() }
            bind.recyclerView.addItemDecoration(ItemSpacingDecoration())
        } else {
            bind.recyclerView.layoutManager = GridLayoutManager(this, if (items.size == 4) 2 else 3)
        }
        bind.recyclerView.adapter = gearAdapter

        // With a profile of 9 speed ids, maxGear is 9 and modeList holds "1" through "9".
        maxGear = modelInfo?.speedIds?.size ?: 1
        modeList = (1..maxGear).map { it.toString() }

        // Without a pump the screen only shows, dimmed.
        if (deviceName.isNotBlank() && selectedAddress.isNotBlank()) {
            updateSideSelection()
            bind.iconImage.setOnClickListener(MZ512BindClickListener(this, bind, 1))
            bind.leftItem.root.setOnClickListener(MZ512BindClickListener(bind, this, 2))
            bind.leftItem.root.setOnLongClickListener(MZ512ControlLongClickListener(this, 2))
            bind.rightItem.root.setOnClickListener(MZ512ClickListener(this, 6))
            bind.rightItem.root.setOnLongClickListener(MZ512ControlLongClickListener(this, 3))
            bind.leftItem.offlineBox.setOnClickListener(MZ512BindClickListener(bind, this, 3))
            bind.rightItem.offlineBox.setOnClickListener(MZ512BindClickListener(bind, this, 4))
            bind.leftItem.helpIcon.setOnClickListener(MZ512ClickListener(this, 7))
            bind.rightItem.helpIcon.setOnClickListener(MZ512ClickListener(this, 8))
            bind.addButton.setOnClickListener(MZ512ClickListener(this, 9))
            bind.addButton.setOnLongClickListener(MZ512ControlLongClickListener(this, 0))
            bind.deleteButton.setOnClickListener(MZ512ClickListener(this, 1))
            bind.deleteButton.setOnLongClickListener(MZ512ControlLongClickListener(this, 1))
            bind.backButton.setOnClickListener(MZ512ClickListener(this, 2))
            bind.editButton.setOnClickListener(MZ512ClickListener(this, 3))
            bind.shareButton.setOnClickListener(MZ512ClickListener(this, 4))
            bind.saveButton.setOnClickListener(MZ512ClickListener(this, 5))
        } else {
            bind.contentLayout.alpha = 0.5f
        }

        // Custom programs for this device name are loaded in a coroutine tied to this screen's
        // lifecycle and handed to StepsListHandler.
        lifecycleScope.launch { CustomStepsLoader(bluetoothManager, deviceName, StepsListHandler(this@MZ512ControlActivity)).run() }
        if (!bluetoothManager.hasBluetoothPermission()) requestBluetoothPermissions()
    }

    /** The battery icon of [battery] percent, in the profile's steps. */
    private fun batteryIcon(battery: Int): Int {
        val profile = modelInfo
        // Four-level profiles split at 75/50/25, so 60% gives batteryIcon3; otherwise three levels
        // split at 67/34, so 60% gives batteryIcon2, with built-in icons when there is no profile;
        // 0 or below gives the empty icon.
        return if (profile?.batteryLevels == 4) when {
            battery > 75 -> profile.batteryIcon4
            battery > 50 -> profile.batteryIcon3
            battery > 25 -> profile.batteryIcon2
            battery > 0 -> profile.batteryIcon1
            else -> profile.batteryIcon0
        } else when {
            battery >= 67 -> profile?.batteryIcon3 ?: R.mipmap.power_3_3
            battery >= 34 -> profile?.batteryIcon2 ?: R.mipmap.power_3_2
            battery > 0 -> profile?.batteryIcon1 ?: R.mipmap.power_3_1
            else -> profile?.batteryIcon0 ?: R.mipmap.power0
        }
    }

    /** True when a pump is paired and the selected one is connected; else asks or tells why not. */
    fun checkDeviceReady(showTip: Boolean): Boolean {
        // Checked in order: permission (asking for it), any pump paired, then the selected pump
        // connected; showTip only controls the toasts.
        if (!bluetoothManager.hasBluetoothPermission()) {
            requestBluetoothPermissions()
            return false
        }
        if (leftDeviceAddress.isBlank() && rightDeviceAddress.isBlank()) {
            if (showTip) ToastUtils.showToast(getString(R.string.no_device))
            return false
        }
        if (bluetoothManager.isConnected(selectedAddress)) return true
        if (showTip) ToastUtils.showToast(getString(R.string.device_unconnect))
        return false
    }

    /** Makes a side the selected one; a side without a pump asks for one. */
    fun switchSide(isLeft: Boolean) {
        val address = if (isLeft) leftDeviceAddress else rightDeviceAddress
        // An empty side leaves selectedAddress unchanged and opens the add-a-pump tip instead.
        if (address.isBlank()) selectDevice(isLeft) else selectedAddress = address
        updateSideSelection()
        updateControlUI()
    }

    /** Offers to add a pump for the empty side; the search screen hands it back (MZ512ResultCallback 0). */
    private fun selectDevice(isLeft: Boolean) {
        // The side is recorded even when the click lock drops this tap.
        selectingLeft = isLeft
        if (isClickLocked) return
        isClickLocked = true
        currentDialog = AlertDialogs.showMessageDialog(this, getString(R.string.add_device_tip2), getString(R.string.add_device_go), MZ512ConfirmAction(this), null)
        lifecycleScope.launch { mz512ClickUnlockAfterDelay(this@MZ512ControlActivity) }
    }

    /** The add-a-pump tip's button. */
    fun confirmExit() {
        launchSearchActivity(this)
    }

    /** Sends [level] as the selected pump's gear. */
    fun sendGear(level: Int) {
        sendGearTo(level, selectedAddress)
    }

    private fun sendGearTo(level: Int, address: String) {
        // Payload is a fresh sequence number, the byte 4, then the level truncated to a byte; the
        // packet is built with type 4.
        val data = byteArrayOf(bluetoothManager.nextSequenceNumber(), 4, level.toByte())
        bluetoothManager.sendPacket(address, BluetoothLeService.buildPacket(4, data), false)
    }

    /** The level picker for the selected pump. */
    fun selectGear() {
        // isExecuting keeps a second tap from stacking another picker.
        if (isExecuting) return
        isExecuting = true
        val sheet = SinglePickerDialog()
        sheet.arguments = Bundle().apply {
            putStringArray("options_data", modeList.toTypedArray())
            // The current level's text is looked up in modeList; with no status, level 0 is not in
            // the list and the index is -1.
            putInt("current_index", modeList.indexOf((runStatusMap[selectedAddress]?.strength ?: 0).toString()))
            putString("title", getString(R.string.custom_sel_gear_tip))
        }
        // Non-numeric picks are ignored; a number goes straight to the selected pump without
        // updating runStatusMap.
        sheet.onValueSelected = { value -> value.toIntOrNull()?.let { sendGear(it) } }
        gearSheet = sheet
        sheet.show(supportFragmentManager, "gearPickerSheetDialog")
        lifecycleScope.launch { mz512GearPickerAfterDelay(this@MZ512ControlActivity) }
    }

    /** The side menu of [address] under its panel. */
    fun showMenu(address: String, isLeft: Boolean) {
        // menuTargetAddress is set even when the click lock drops the tap.
        menuTargetAddress = address
        if (isClickLocked) return
        isClickLocked = true
        val bind = viewBinding
        // The popup is the panel's width plus 30 dp, and sits 14 dp left of and 14 dp above the
        // panel's bottom edge.
        deviceMenuPopup.width = bind.leftItem.root.width + DensityUtils.dpToPx(30f)
        val anchor = if (isLeft) bind.leftItem.root else bind.rightItem.root
        deviceMenuPopup.showAsDropDown(anchor, -DensityUtils.dpToPx(14f), -DensityUtils.dpToPx(14f))
        lifecycleScope.launch { mz512ClickUnlockAfterDelay(this@MZ512ControlActivity) }
    }

    /** Tells that Bluetooth is off, once until the prompt goes. */
    fun showReconnectDialog() {
        if (reconnectPromptShown) return
        reconnectPromptShown = true
        // The first callback closes the prompt and opens Bluetooth; the second clears the flag so
        // the prompt can appear again.
        reconnectDialog = AlertDialogs.showBleOffDialog(this, { it.dismiss(); openBluetooth() }, { reconnectPromptShown = false })
    }

    /** Connects both sides' pumps, except while a session is ending. */
    fun connectDevices() {
        if (autoAdding) return
        for (address in listOf(leftDeviceAddress, rightDeviceAddress)) {
            // Left then right, each with the profile's protocol flag, or false without a profile.
            if (address.isNotBlank()) bluetoothManager.connectToDevice(address, modelInfo?.usesNewProtocol ?: false, true)
        }
    }

    /** Asks both pumps for their status. */
    fun refreshDevices() {
        for (address in listOf(leftDeviceAddress, rightDeviceAddress)) {
            if (address.isNotBlank()) bluetoothManager.sendCommand36(address, modelInfo?.usesNewProtocol ?: true)
        }
    }

    /** Shows the selected pump's mode, level and switches. */
    fun updateControlUI() {
        val bind = viewBinding
        val status = runStatusMap[selectedAddress]
        // No status, or a reported power off, clears the grid selection, the level title and all
        // three switches.
        if (status == null || status.powerState == 0) {
            gearAdapter.clearSelection()
            bind.titleText.text = getString(R.string.act_control_gear)
            bind.editButton.isSelected = false
            bind.shareButton.isSelected = false
            bind.saveButton.isSelected = false
            return
        }
        // The cell whose command equals the reported mode is selected; a mode with no cell clears
        // the selection.
        val position = gearAdapter.currentList.indexOfFirst { it.cmd == status.mode }
        if (position >= 0) gearAdapter.updateSelection(position) else gearAdapter.clearSelection()
        // The shown level is clamped to the range: a reported 0 with maxGear 9 shows as level 1 of
        // 9.
        bind.titleText.text = getString(R.string.act_control_current_gear, status.strength.coerceIn(minGear, maxGear), maxGear)
        bind.editButton.isSelected = status.light == 1
        bind.shareButton.isSelected = status.touchVibration == 1
        bind.saveButton.isSelected = status.longVibration == 1
    }

    /** Marks the selected side and shows each side's pump name (or the add-a-pump text). */
    fun updateSideSelection() {
        val bind = viewBinding
        // Device records are looked up again each time, so a side whose pump is no longer in the
        // list becomes null.
        leftDevice = findDeviceByMac(this, leftDeviceAddress)
        rightDevice = findDeviceByMac(this, rightDeviceAddress)
        for ((item, address) in listOf(bind.leftItem to leftDeviceAddress, bind.rightItem to rightDeviceAddress)) {
            // Only a non-blank address equal to selectedAddress counts, so two empty sides are
            // never both selected.
            val selected = address.isNotBlank() && address == selectedAddress
            item.root.isSelected = selected
            item.root.alpha = if (selected) 1f else 0.5f
            val color = ContextCompat.getColor(this, if (selected) R.color.act_control_status_lr_text else R.color.act_control_status_time)
            item.timeMinutesText.setTextColor(color)
            item.timeSecondsText.setTextColor(color)
            item.timeDividerText.setTextColor(color)
            item.lrText.setTextColor(ContextCompat.getColor(this, if (selected) R.color.white else R.color.act_control_status_lr_text))
            item.lrText.setBackgroundResource(if (selected) R.drawable.act_control_status_lr_selected_bg else R.drawable.act_control_status_lr_bg)
            // A side with no address shows the add-a-pump text; named sides are filled in by the
            // binders below.
            if (address.isBlank()) item.nameText.text = getString(R.string.bind_device)
        }
        // Names arrive through the callbacks given to bluetoothManager.findDeviceByMac.
        if (leftDeviceAddress.isNotBlank()) bluetoothManager.findDeviceByMac(leftDeviceAddress, PrimaryDeviceNameBinder(bind))
        if (rightDeviceAddress.isNotBlank()) bluetoothManager.findDeviceByMac(rightDeviceAddress, SecondaryDeviceNameBinder(bind))
    }

    /** A side's panel shows [text] (offline or tap to reconnect) instead of its mode. */
    private fun showOffline(isLeft: Boolean, text: Int) {
        val item = if (isLeft) viewBinding.leftItem else viewBinding.rightItem
        item.connectingBox.visibility = View.INVISIBLE
        item.modeText.visibility = View.INVISIBLE
        item.offlineBox.visibility = View.VISIBLE
        item.offlineText.text = getString(text)
    }

    override fun onPermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.all { it.value }) {
            if (DeviceViewModel.isBluetoothEnabled()) connectDevices() else showReconnectDialog()
        } else if (!permissionDialogShowing) {
            permissionDialogShowing = true
            permissionDialog = AlertDialogs.showTwoButtonDialog(
                this, getString(R.string.permission_required),
                getString(R.string.bluetooth_permission_needed, getString(R.string.app_name)),
                getString(R.string.to_setting), getString(R.string.ok3), OpenSettingsAction(this), MZ512ResetFlagAction(this)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceRunStatusInfo(info: DeviceRunStatusMZ512) {
        // Events from any address other than the two sides are ignored.
        val isLeft = info.macAddress == leftDeviceAddress
        if (!isLeft && info.macAddress != rightDeviceAddress) return
        val item = if (isLeft) viewBinding.leftItem else viewBinding.rightItem
        // 0 means the pump reported power off, which leads to the record sheet; 1 shows the
        // running mode's name and 2 a stopped label.
        when (info.powerState) {
            0 -> {
                showOffline(isLeft, R.string.device_offline)
                autoAddRecord(info.macAddress)
            }
            1, 2 -> {
                item.modeText.visibility = View.VISIBLE
                item.modeText.text = if (info.powerState == 1) modeNames[info.mode] else getString(R.string.is_stop)
                item.offlineBox.visibility = View.INVISIBLE
            }
        }
        // The screen is redrawn only when the selected pump's shown values change.
        val old = runStatusMap[selectedAddress]
        // A status for the unselected side always counts as a change, since its address differs
        // from the selected side's stored status.
        val changed = old == null || forceStatusRefresh || old.macAddress != info.macAddress || old.powerState != info.powerState ||
            old.mode != info.mode || old.strength != info.strength || old.light != info.light ||
            old.touchVibration != info.touchVibration || old.longVibration != info.longVibration
        // The event object itself is stored, replacing any status the level buttons created for
        // that address.
        runStatusMap[info.macAddress] = info
        forceStatusRefresh = false
        if (changed) updateControlUI()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryTimeInfo(info: BatteryTimeInfo) {
        if (paused) return
        val isLeft = info.macAddress == leftDeviceAddress
        if (!isLeft && info.macAddress != rightDeviceAddress) return
        val item = if (isLeft) viewBinding.leftItem else viewBinding.rightItem
        // A side without status counts as off, so its time shows 00:00 and is not stored.
        val off = (runStatusMap[info.macAddress]?.powerState ?: 0) == 0
        if (info.timeMinutes > 0 && !off) {
            item.timeMinutesText.text = ToastUtils.formatMinutes(info.timeMinutes)
            item.timeSecondsText.text = ToastUtils.formatSeconds(info.timeMinutes)
            // The last positive time becomes the record's duration; otherwise the stored value is
            // left as it was.
            durationMap[info.macAddress] = info.timeMinutes
        } else {
            item.timeMinutesText.text = "00"
            item.timeSecondsText.text = "00"
        }
        TextFormatUtils.setImageIfChanged(item.powerIcon, batteryIcon(info.battery))
        // Hidden only when both time and battery are zero or below.
        item.powerBox.visibility = if (info.timeMinutes <= 0 && info.battery <= 0) View.INVISIBLE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(state: DeviceState) {
        // Only these four states carry an address; any other state is ignored.
        val address = when (state) {
            is DeviceState.Connected -> state.deviceAddress
            is DeviceState.Connecting -> state.deviceAddress
            is DeviceState.Disconnected -> state.deviceAddress
            is DeviceState.Error -> state.deviceAddress
            else -> return
        }
        val isLeft = address == leftDeviceAddress
        if (!isLeft && address != rightDeviceAddress) return
        val item = if (isLeft) viewBinding.leftItem else viewBinding.rightItem
        when (state) {
            is DeviceState.Connected -> {
                // Resets that side's retry budget, asks the pump for its status, then sends its
                // side one second later.
                if (isLeft) leftRetryCount = 0 else rightRetryCount = 0
                item.connectingBox.visibility = View.INVISIBLE
                item.offlineBox.visibility = View.INVISIBLE
                item.helpIcon.visibility = View.INVISIBLE
                item.modeText.visibility = View.VISIBLE
                bluetoothManager.sendCommand36(address, modelInfo?.usesNewProtocol ?: false)
                lifecycleScope.launch {
                    delay(1000)
                    sendSide(if (isLeft) 1 else 2, this@MZ512ControlActivity, address)
                }
            }
            is DeviceState.Connecting -> {
                item.connectingBox.visibility = View.VISIBLE
                item.modeText.visibility = View.INVISIBLE
                item.offlineBox.visibility = View.INVISIBLE
                item.helpIcon.visibility = View.VISIBLE
            }
            is DeviceState.Disconnected -> {
                // Only the selected side is marked -1; the other side keeps its last status.
                if (address == selectedAddress) runStatusMap[address]?.powerState = -1
                // While a session is ending, no reconnect is tried; the panel just reads offline.
                if (autoAdding) {
                    item.offlineText.text = getString(R.string.device_offline)
                    return
                }
                item.helpIcon.visibility = View.VISIBLE
                // A pump that reported power off is not called back; others up to five times.
                if (runStatusMap[address]?.powerState == 0) return
                val retries = if (isLeft) leftRetryCount else rightRetryCount
                // After five failed retries on the left, leftRetryCount is 5 and the panel asks
                // for a tap to reconnect; a Connected event sets it back to 0.
                if (!paused && retries < maxRetryCount) {
                    if (isLeft) leftRetryCount++ else rightRetryCount++
                    bluetoothManager.connectInBackground(address, modelInfo?.usesNewProtocol ?: false)
                } else {
                    showOffline(isLeft, R.string.click_reconnect)
                }
            }
            else -> showOffline(isLeft, R.string.click_reconnect)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // pendingFlag, set when the search screen was launched, is cleared on return so record
        // sheets open again.
        pendingFlag = false
        if (!bluetoothManager.hasBluetoothPermission()) return
        if (DeviceViewModel.isBluetoothEnabled()) {
            reconnectDialog?.dismiss()
            connectDevices()
            // Coming back from a screen this one opened, the status is already known.
            if (!isStarted) lifecycleScope.launch(block = DelayedRefreshCoroutine(this))
            // isStarted is used once: set by launchSearchActivity, cleared here after the skipped
            // refresh.
            isStarted = false
        } else {
            if (leftDeviceAddress.isNotBlank()) showOffline(true, R.string.click_reconnect)
            if (rightDeviceAddress.isNotBlank()) showOffline(false, R.string.click_reconnect)
            showReconnectDialog()
        }
        permissionDialog?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // Writes still queued for either pump are cleared when the screen stops.
        bluetoothManager.clearWriteQueue(leftDeviceAddress)
        bluetoothManager.clearWriteQueue(rightDeviceAddress)
    }

    override fun onDestroy() {
        // The bus and the receiver go first, so events raised while the pumps disconnect no longer
        // reach these handlers.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(bluetoothStateReceiver)
        bluetoothManager.disconnectDevice(leftDeviceAddress)
        bluetoothManager.disconnectDevice(rightDeviceAddress)
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * First device in the manager's list with this address, or null.
         */
        @JvmStatic
        fun findDeviceByMac(activity: MZ512ControlActivity, address: String): VeldaVelDevice? =
            activity.bluetoothManager.getDeviceList().firstOrNull { it.macAddress == address }

        /** Asks to delete [device]; MZ512RemoveDeviceAction deletes it and clears its side. */
        @JvmStatic
        fun confirmDeleteDevice(device: VeldaVelDevice, activity: MZ512ControlActivity) {
            // Any device not on the left is treated as the right side when its name is put in the
            // message.
            val item = if (device.macAddress == activity.leftDeviceAddress) activity.viewBinding.leftItem else activity.viewBinding.rightItem
            val message = activity.getString(R.string.delete_tip2, item.nameText.text)
            activity.currentDialog = AlertDialogs.showDeleteDialog(activity, message, true, MZ512RemoveDeviceAction(activity, device), null)
        }

        /** Tells once (until it is closed) that a pump could not be connected. */
        @JvmStatic
        fun showConnectFailed(activity: MZ512ControlActivity) {
            if (activity.connectFailedShown) return
            activity.connectFailedShown = true
            activity.currentDialog = AlertDialogs.showMessageDialog(
                activity, activity.getString(R.string.connect_failed), activity.getString(R.string.i_know), null, MZ512ClearConnectFailedAction(activity)
            )
        }

        /** Opens the search screen to add a pump for the empty side. */
        @JvmStatic
        fun launchSearchActivity(activity: MZ512ControlActivity) {
            // isStarted makes onResume skip its delayed refresh on return, and pendingFlag makes
            // onDeviceFinished only clear the time while the search screen is open.
            activity.isStarted = true
            activity.addDeviceForResult.launch(Intent(activity, SearchActivity::class.java).putExtra("deviceName", activity.deviceName))
            activity.pendingFlag = true
        }

        /**
         * The record sheet of the session that ended on [address], once at a time; while the search
         * screen is open only that side's time is cleared.
         */
        @JvmStatic
        fun onDeviceFinished(activity: MZ512ControlActivity, address: String) {
            val item = if (address == activity.leftDeviceAddress) activity.viewBinding.leftItem else activity.viewBinding.rightItem
            if (activity.pendingFlag) {
                item.timeMinutesText.text = "00"
                item.timeSecondsText.text = "00"
                return
            }
            // recordSheetShowing allows one sheet at a time; MZ512ClearRecordSheetAction is passed
            // as the sheet's dismiss callback.
            if (activity.isFinishing || activity.isDestroyed || activity.recordSheetShowing) return
            activity.recordSheetShowing = true
            (activity.supportFragmentManager.findFragmentByTag("recordSheetDialog") as? AddRecordSheetDialog)?.dismissSafely()
            // A leftover sheet under the same tag was dismissed just above, so at most one is
            // attached.
            val sheet = AddRecordSheetDialog()
            sheet.arguments = Bundle().apply {
                putString("leftDeviceAddress", activity.leftDeviceAddress)
                putString("rightDeviceAddress", activity.rightDeviceAddress)
                putString("deviceName", activity.deviceName)
                putString("title", activity.getString(R.string.done_suck))
                // A reported 58 or 59 is recorded as 60, as on the other control screens.
                activity.durationMap[address]?.let { putInt("duration", if (it == 58 || it == 59) 60 else it) }
            }
            sheet.onDiscardCallback = MZ512RefreshAction(activity)
            sheet.onSavedCallback = MZ512RefreshAltAction(activity)
            sheet.onDismissCallback = MZ512ClearRecordSheetAction(activity)
            activity.recordSheet = sheet
            // commitAllowingStateLoss lets the sheet be added even after the activity's state has
            // been saved, where commit would throw.
            activity.supportFragmentManager.beginTransaction().add(sheet, "recordSheetDialog").commitAllowingStateLoss()
        }

        /** After a record: the screen closes when both pumps are off, else the other side is selected. */
        @JvmStatic
        fun handleSideOff(activity: MZ512ControlActivity) {
            // A side with no status counts as off, the same as a reported power state 0.
            val leftOff = (activity.runStatusMap[activity.leftDeviceAddress]?.powerState ?: 0) == 0
            val rightOff = (activity.runStatusMap[activity.rightDeviceAddress]?.powerState ?: 0) == 0
            // Both off ends the screen without touching the record sheet or autoAdding.
            if (leftOff && rightOff) {
                activity.finish()
                return
            }
            // Otherwise the sheet closes, reconnects are allowed again, and the off side's
            // duration and shown time are cleared.
            activity.recordSheet?.dismissSafely()
            activity.autoAdding = false
            val offAddress = if (leftOff) activity.leftDeviceAddress else activity.rightDeviceAddress
            val item = if (leftOff) activity.viewBinding.leftItem else activity.viewBinding.rightItem
            activity.durationMap.remove(offAddress)
            item.timeMinutesText.text = "00"
            item.timeSecondsText.text = "00"
            val other = if (leftOff) activity.rightDeviceAddress else activity.leftDeviceAddress
            // The selection moves to the other side only when it is not already there.
            if (activity.selectedAddress != other) {
                activity.selectedAddress = other
                activity.updateSideSelection()
                activity.updateControlUI()
            }
        }

        /** Tells the pump at [address] its side (type 0x28: 1 left, 2 right), where the model takes it. */
        @JvmStatic
        fun sendSide(side: Int, activity: MZ512ControlActivity, address: String) {
            val manager = activity.bluetoothManager
            // Dropped for an empty or unconnected address, and for profiles without the side
            // command or the new protocol.
            if (address.isBlank() || !manager.isConnected(address)) return
            val profile = activity.modelInfo
            if (profile == null || !profile.supportsSideCommand || !profile.usesNewProtocol) return
            // Payload is a zero byte followed by the side number.
            manager.sendPacket(address, BluetoothLeService.buildPacket(40, byteArrayOf(0x00, side.toByte())), false)
        }

        /** Restores [mode] and [strength] on the pump at [address] (type 0x12), after a swap. */
        @JvmStatic
        fun sendCommand(activity: MZ512ControlActivity, mode: Int, strength: Int, address: String) {
            val manager = activity.bluetoothManager
            // Payload is a sequence number, the mode and the strength, each truncated to a byte.
            val data = byteArrayOf(manager.nextSequenceNumber(), mode.toByte(), strength.toByte())
            manager.sendPacket(address, BluetoothLeService.buildPacket(18, data), false)
        }
    }
}
