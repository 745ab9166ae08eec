/*
 * Drives the control screen for one paired device, identified by the address in the starting
 * intent. It connects over Bluetooth, shows battery, run time and the strength of each side, and
 * turns taps into short command packets. Device news arrives on the main thread as EventBus events
 * for connection state, battery and time, and run status. Each handler checks the address, updates
 * shared fields such as runStatus, duration, reconnectCount and lastBattery, then redraws through
 * updateControlUI, resetViews or showStoppedUi. A disconnect starts up to maxReconnect background
 * reconnects, unless the screen is paused, a record sheet is awaited or the device reported it
 * stopped. The registrations made in onViewReady are undone in onDestroy, so the two must stay
 * paired.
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
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusDB6030
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.service.BluetoothLeService
import common.ToastUtils
import app.control.ControlItem
import app.control.DB6030AutoAddJob
import app.control.DB6030ClearRecordSheetAction
import app.control.DB6030ClickListener
import app.control.DB6030CloseAction
import app.control.DB6030ControlLongClickListener
import app.control.DB6030FinishAction
import app.control.DB6030ItemClickAction
import app.control.DB6030ReadyCallback
import app.control.DB6030ResetFlagAction
import app.control.DialogDismissAction
import app.control.GearAdapter
import app.control.ResetFlagAction
import app.ui.binding.ActivityDb6030controlBinding
import app.devicemgr.DeviceViewModelHolder
import devices.DeviceCatalog
import devices.DeviceProfile
import util.DensityUtils
import util.ScreenInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.statistics2.AddRecordSheetDialog
import app.veldavel.AlertDialogs
import app.veldavel.LocaleUtils
import app.veldavel.TextFormatUtils
import app.ui.SinglePickerDialog
import app.ui.SpinnerPopWindowData
import app.ui.SpinnerPopupWindow

/**
 * The binding is inflated by the base class and every view access goes through binding?., so a
 * view update made once the binding is null does nothing.
 */
class DB6030ControlActivity : BaseActivity<ActivityDb6030controlBinding>(ActivityDb6030controlBinding::inflate) {

    val logTag = "###!!!DB6030ControlActivity"

    /**
     * One view model shared through DeviceViewModelHolder; every send, connect and permission
     * check on this screen goes through it.
     */
    val deviceViewModel = DeviceViewModelHolder.deviceViewModel

    /**
     * Set from the intent in onViewReady. Every event handler compares incoming addresses against
     * it, and a blank value blocks connecting and status requests.
     */
    var deviceAddress = ""
    var deviceName = ""

    /**
     * Cap on background reconnect attempts after a disconnect; reaching it shows the disconnected
     * layout and clears the run time.
     */
    val maxReconnect = 10
    var gearAdapter: GearAdapter? = null

    /**
     * Filled in onViewReady from the profile's modes, in profile order, keyed by each mode's cmd.
     */
    val modeNames = LinkedHashMap<Int, String>()

    /**
     * Elapsed minutes from the last accepted battery/time event. A positive value when the device
     * reports power state 0 launches the auto-add job, and showRecordSheet passes it on to the
     * record sheet.
     */
    var duration = 0
    /**
     * The last battery level drawn, or -1 when none is drawn. onBatteryTimeInfo redraws the icon
     * only when the level differs, and resetViews puts it back to -1.
     */
    var lastBattery = -1

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires;
     * onViewReady hands it to enableBluetooth.
     */
    val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
    }

    /** State **/
    var selectedSide = 1
    val defaultSide = 1
    /**
     * Number of strength levels: the count of the profile's speedIds, set in onViewReady, or 1
     * when there is no profile.
     */
    var maxGear = 1
    var isSessionActive = false
    var nameShown = false
    /**
     * The levels "1" to maxGear as strings; these are the options of the gear picker.
     */
    var gearList: ArrayList<String>? = null
    /**
     * Guards showBluetoothOffDialog so that only one such dialog is shown at a time.
     */
    var isBluetoothDialogShowing = false
    /**
     * Set when the permission dialog is shown in onPermissionsResult, so a later denial shows no
     * new dialog while the flag stays set.
     */
    var permissionDialogShown = false
    /**
     * Kept so the Bluetooth-on broadcast and onResume can dismiss the dialog once the adapter is
     * on.
     */
    var bluetoothDialog: AlertDialog? = null
    /**
     * Dismissed by the Bluetooth-on broadcast and, when permission is held, by onResume.
     */
    var permissionDialog: AlertDialog? = null
    /**
     * Dismissed when the device reports power state 0.
     */
    var connectFailDialog: AlertDialog? = null

    /** Dialogs **/
    var gearPickerSheet: SinglePickerDialog? = null
    /**
     * Non-null while the start icon blinks. updateControlUI starts a new blink only when this is
     * null, and stopBlink clears it again.
     */
    var blinkAnimator: ValueAnimator? = null
    /**
     * Guard so that showRecordSheet adds at most one record sheet while the flag is set.
     */
    var isRecordSheetShowing = false
    var recordSheet: AddRecordSheetDialog? = null
    /**
     * Set when the connect-failed dialog is shown, so repeated error events show it only once.
     */
    var connectFailShown = false

    /** Profile **/
    var deviceProfile: DeviceProfile? = null

    /** Reconnect **/
    var reconnectCount = 0

    /** Lifecycle **/
    var isPaused = false
    /**
     * Set when a stopped run with counted time launches the auto-add job. While it is set,
     * connectIfNeeded does not connect and a disconnect does not start reconnecting.
     */
    var awaitingRecordSheet = false
    var pendingStop = false

    /** Data **/
    var runStatus: DeviceRunStatusDB6030? = null

    /** Click guards: set by a button of DB6030ClickListener, cleared by its delayed job or dialog. */
    var gearBusy = false
    var shutdownPending = false
    var shutdownDialog: AlertDialog? = null

    /** Set by a long press on the light, so that the click which follows it sends nothing. */
    var lightSwitching = false

    /** The lowest level; the highest is [maxGear]. */
    val minGear = 1

    /**
     * Opens a picker of strength levels for one channel and sends the level chosen.
     * hasPendingDismiss is set here and cleared by a coroutine 500 ms later, so a second tap
     * within that time opens nothing. The picker starts at the current strength that runStatus
     * holds for that channel.
     */
    fun selectGear(channel: Int) {
        if (!hasPendingDismiss) {
            hasPendingDismiss = true

            val title = getString(R.string.custom_sel_gear_tip)
            val gearPickerSheet = SinglePickerDialog()
            val bundle = Bundle()

            // Channel 4 reads the left strength and channel 7 the right. Any other channel uses
            // the overall strength, and no status yet gives 0.
            val gear = when (channel) {
                4 -> runStatus?.leftStrength ?: 0
                7 -> runStatus?.rightStrength ?: 0
                else -> runStatus?.strength ?: 0
            }
            // The index is looked up in the full gear list even when the options are cut to three
            // below; it is kept within the options passed, so a level above 3 picks the last of
            // the short list and a level not in the list the first.
            val selectedIndex = gearList?.indexOf(gear.toString()) ?: 0

            // Defaults to all levels. When gearList is null this is null, and the picker then gets
            // no options array.
            var optionsTail: Array<String>? = gearList?.toTypedArray()

            // Custom mode on a side only offers three levels
            if (channel == 4) {
                // Mode 4 on the side being changed replaces the list, whatever maxGear is.
                if (runStatus?.leftMode == 4) {
                    optionsTail = arrayOf("1", "2", "3")
                }
            } else if (channel == 7) {
                if (runStatus?.rightMode == 4) {
                    optionsTail = arrayOf("1", "2", "3")
                }
            }

            bundle.putStringArray("options_data", optionsTail)
            // The upper bound is never below 0. An empty list has lastIndex -1, so maxOf gives 0
            // and the range is 0..0. With levels "1" to "5" and a strength of 3, index 2 is kept.
            bundle.putInt("current_index", selectedIndex.coerceIn(0, maxOf(0, optionsTail?.lastIndex ?: 0)))
            bundle.putString("title", title)
            gearPickerSheet.arguments = bundle
            this.gearPickerSheet = gearPickerSheet
            // The picked string is parsed back to an Int and sent on the same channel; a string
            // that does not parse is dropped and nothing is sent.
            gearPickerSheet.onValueSelected = { selectedStr: String ->
                try {
                    val level = selectedStr.toInt()
                    sendGearCommand(level, channel)
                } catch (e: Exception) {
                }
            }
            gearPickerSheet.show(supportFragmentManager, "gearPickerSheetDialog")

            // The guard is time-based: it clears 500 ms after the picker opens, regardless of when
            // the picker closes.
            lifecycleScope.launch {
                delay(500L)
                hasPendingDismiss = false
            }
        }
    }

    /**
     * Builds a three-byte payload of the next sequence number, the channel as sub-code and the
     * level. buildPacket wraps it as command 4, and it is written to this screen's device; channel
     * and level are cut to one byte by toByte.
     */
    fun sendGearCommand(level: Int, channel: Int) {
        val hex = byteArrayOf(deviceViewModel.nextSequenceNumber(), channel.toByte(), level.toByte())
        deviceViewModel.sendPacket(
            deviceAddress, BluetoothLeService.buildPacket(4.toByte(), hex), false
        )
    }

    /**
     * Same packet layout, with sub-code 8 and the given value, sent to an explicit address instead
     * of deviceAddress.
     */
    fun sendCustomCommand(value: Int, mac: String) {
        val hex = byteArrayOf(deviceViewModel.nextSequenceNumber(), 8, value.toByte())
        deviceViewModel.sendPacket(
            mac, BluetoothLeService.buildPacket(4.toByte(), hex), false
        )
    }

    /**
     * Like sendGearCommand, but sent to the given address; sendPauseState and sendLight are thin
     * wrappers over it.
     */
    fun sendGearCommandTo(level: Int, channel: Int, mac: String) {
        val hex = byteArrayOf(deviceViewModel.nextSequenceNumber(), channel.toByte(), level.toByte())
        deviceViewModel.sendPacket(
            mac, BluetoothLeService.buildPacket(4.toByte(), hex), false
        )
    }

    /** Pauses (state 0) or resumes (1) one side: channel 2 is the left side, 5 the right. */
    fun sendPauseState(state: Int, channel: Int, mac: String) = sendGearCommandTo(state, channel, mac)

    /** The night light: 0 off, 1 and 2 its two steps (sub-code 9). */
    fun sendLight(level: Int, mac: String) = sendGearCommandTo(level, 9, mac)

    /**
     * Switches which side the start button and mode grid reflect, and acts only on a change. Side
     * 1 selects the left button and dims the right ring to 0.4, and side 2 does the reverse. Any
     * other value only updates selectedSide before the redraw.
     */
    fun selectSide(side: Int) {
        if (side != selectedSide) {

            selectedSide = side
            if (side == 1) {
                binding?.leftSideBtn?.isSelected = true
                binding?.rightSideBtn?.isSelected = false

                binding?.ringRight?.alpha = 0.4f
                binding?.ringLeft?.alpha = 1.0f
            }
            else if (side == 2) {
                binding?.leftSideBtn?.isSelected = false
                binding?.rightSideBtn?.isSelected = true

                binding?.ringLeft?.alpha = 0.4f
                binding?.ringRight?.alpha = 1.0f
            }
            // Redraws so that the grid selection and the start/pause button follow the new side's
            // mode and pause state.
            updateControlUI()
        }
    }

    /**
     * Only sets the alpha of the indicator and main layout, to 0.4 or back to 1.0; the listeners
     * stay attached.
     */
    fun setControlsEnabled(enabled: Boolean) {
        val f = if (enabled) 1.0f else 0.4f
        binding?.leftIndicator?.alpha = f
        binding?.layoutMain?.alpha = f
    }

    fun showDeviceNameView() {
        binding?.let {
            if (it.tvName.visibility != View.VISIBLE) {
                it.tvName.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Cancels and drops the animator, then sets the start/stop icon back to full opacity, whatever
     * value the animation had reached.
     */
    fun stopBlink() {
        this.blinkAnimator?.cancel()
        this.blinkAnimator = null
        this.binding?.ivStartStop?.alpha = 1.0f
    }

    /**
     * The first callback dismisses the dialog and calls openBluetooth. The flag is cleared only in
     * the second callback, so later calls return at once until that callback runs.
     */
    fun showBluetoothOffDialog() {
        if (isBluetoothDialogShowing) return
        isBluetoothDialogShowing = true

        this.bluetoothDialog = AlertDialogs.showBleOffDialog(
            this, {
                it.dismiss()
                openBluetooth()
            },
            {
                isBluetoothDialogShowing = false
            }
        )
    }

    /**
     * Redraws the controls from runStatus. With no status, or with power state 0, it shows the
     * stopped UI. With power state 1 it syncs the mode grid to the selected side and writes both
     * strengths. Whenever a status exists, the start/pause button follows the selected side's
     * pause status.
     */
    fun updateControlUI() {
        val status = this.runStatus ?: run {
            showStoppedUi()
            return
        }

        // A pause status of 0 shows that side's pause icon; showStoppedUi below hides both icons
        // again when the power state is 0.
        if (status.leftPauseStatus == 0) {
            binding?.leftPauseIcon?.visibility = View.VISIBLE
        } else {
            binding?.leftPauseIcon?.visibility = View.INVISIBLE
        }

        if (status.rightPauseStatus == 0) {
            binding?.rightPauseIcon?.visibility = View.VISIBLE
        } else {
            binding?.rightPauseIcon?.visibility = View.INVISIBLE
        }

        if (status.powerState == 0) {
            showStoppedUi()
        } else {
            // Power states other than 0 and 1 skip the grid and strength update, but still reach
            // the start/pause button below.
            if (status.powerState == 1) {

                val mode = status.mode
                val leftMode = status.leftMode
                val rightMode = status.rightMode

                // Side 1 uses the left mode and side 2 the right; any other side falls back to the
                // overall mode.
                val sideMode = when (selectedSide) {
                    1 -> leftMode
                    2 -> rightMode
                    else -> mode
                }

                // With custom 0, the grid item whose cmd equals the side's mode is selected: a
                // left mode of 3 selects the item built from the profile mode with cmd 3. When no
                // item matches, the selection is cleared. Custom 1 hands selection to the
                // adapter's syncSelection, and any other value or null leaves the grid as it is.
                val custom = this.runStatus?.custom
                if (custom != null) {
                    if (custom == 0) {

                        var found = false
                        val list = this.gearAdapter?.currentList
                        if (list != null) {
                            for ((index, item) in list.withIndex()) {
                                if (item.cmd == sideMode) {
                                    gearAdapter?.updateSelection(index)
                                    found = true
                                    break
                                }
                            }
                        }
                        if (!found) {
                            gearAdapter?.clearSelection()
                        }
                    } else if (custom == 1) {

                        gearAdapter?.syncSelection()
                    }
                }

                val strength = status.strength
                val leftStrength = status.leftStrength
                val rightStrength = status.rightStrength
                // A strength below 10 gets a leading zero, so 7 shows as "07" and 12 as "12".
                var str = if (leftStrength < 10) "0" else ""
                var str2 = if (rightStrength < 10) "0" else ""
                str = str + leftStrength
                str2 = str2 + rightStrength
                binding?.leftStrengthText?.text = str
                binding?.rightStrengthText?.text = str2
            }

        }

        // A selected-side status of 0 shows the start label and starts the blink; any other value
        // stops the blink and shows the pause label. An unknown side counts as 0.
        val sideStatus = when (selectedSide) {
            1 -> status.leftPauseStatus
            2 -> status.rightPauseStatus
            else -> 0
        }

        if (sideStatus == 0) {

            TextFormatUtils.setImageIfChanged(binding?.ivStartStop, R.mipmap.b001_control_icon_start)
            binding?.tvStartText?.text = getString(R.string.start)

            // A blink starts only when blinkAnimator is null, after a 200 ms delay, on the main
            // thread.
            if (blinkAnimator == null) {
                lifecycleScope.launch {
                    delay(200L)
                    withContext(Dispatchers.Main) {
                        startBlinkAnimation(this@DB6030ControlActivity)
                    }
                }
            }
        } else {
            stopBlink()

            TextFormatUtils.setImageIfChanged(binding?.ivStartStop, R.mipmap.b001_control_icon_stop)
            binding?.tvStartText?.text = getString(R.string.pause)
        }
    }

    /**
     * Reacts to adapter on/off broadcasts only while the activity is resumed; onResume repeats the
     * same permission and adapter checks when the screen comes back.
     */
    val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isActivityResumed(this@DB6030ControlActivity) && intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                when (state) {
                    // Turning the adapter on dismisses the Bluetooth and permission dialogs, then
                    // either requests permission or connects.
                    BluetoothAdapter.STATE_ON -> {
                        val dialog = bluetoothDialog
                        if (dialog != null) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                                bluetoothDialog = null
                            }
                        }
                        val perDialog = permissionDialog
                        if (perDialog != null) {
                            if (perDialog.isShowing) {
                                perDialog.dismiss()
                                permissionDialog = null
                            }
                        }


                        if (!deviceViewModel.hasBluetoothPermission()) {
                            requestBluetoothPermissions()
                        } else {
                            connectIfNeeded()
                        }
                    }
                    // Turning the adapter off resets the start button, hides the name and battery
                    // icon, and shows the disconnected layout and the Bluetooth-off dialog.
                    BluetoothAdapter.STATE_OFF -> {

                        isActivityResumed(this@DB6030ControlActivity)
                        stopBlink()

                        TextFormatUtils.setImageIfChanged(binding?.ivStartStop, R.mipmap.b001_control_icon_start)
                        binding?.tvStartText?.text = getString(R.string.start)

                        resetViews()

                        binding?.layoutDisconnected?.visibility = View.VISIBLE
                        binding?.layoutConnecting?.visibility = View.INVISIBLE
                        showBluetoothOffDialog()
                    }
                }
            }
        }
    }


    /**
     * Five entries in a fixed order, built on first use. If building them throws, the value is
     * null, and the popup is then built with that null list.
     */
    val menuItems: List<SpinnerPopWindowData>? by lazy {
        try {
            listOf(
                SpinnerPopWindowData(getString(R.string.about_us), icon = R.mipmap.icon_menu_about),
                SpinnerPopWindowData(getString(R.string.connect_help_title), icon = R.mipmap.icon_menu_help),
                SpinnerPopWindowData(getString(R.string.reconnect), icon = R.mipmap.icon_refresh),
                SpinnerPopWindowData(getString(R.string.edit_name), icon = R.mipmap.icon_menu_edit),
                SpinnerPopWindowData(getString(R.string.delete), titleColor = R.color.delete, icon = R.mipmap.icon_menu_delete)
            )
        }
        catch (e: Exception) {
            null
        }
    }

    /**
     * Built lazily on first access. onDeviceRunStatusInfo reads isShowing, which creates the popup
     * even if the menu was never opened.
     */
    val menuPopup by lazy {
        SpinnerPopupWindow(this, menuItems, DB6030ControlMenuListener(this) )
    }


    /**
     * Setup runs in this order: EventBus registration, a permission or Bluetooth-enable request,
     * the state receiver, window insets, intent extras, size-specific layout tweaks, click
     * listeners, a first connection snapshot, the gear list and the mode grid.
     */
    override fun onViewReady() {
        EventBus.getDefault().register(this)

        val vm = deviceViewModel

        // Without permission, the permission request comes first; enabling Bluetooth is requested
        // only when permission is already held.
        if (!vm.hasBluetoothPermission()) {
            requestBluetoothPermissions()
        }
        else if (!DeviceViewModel.isBluetoothEnabled()) {
            vm.enableBluetooth(enableBluetoothLauncher)
        }

        registerReceiver(
            bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        window.statusBarColor = ContextCompat.getColor(this, R.color.b001_nav)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // The window draws behind the system bars once setDecorFitsSystemWindows(false) is set.
        // The top bar is therefore padded by the status bar height, or by tipMarginTop when that
        // height is 0 or less.
        val offset = getStatusBarHeight().takeIf { it > 0 } ?: tipMarginTop
        binding?.topBar?.setPadding(0, offset, 0, 0)
        setupBottomInsetPadding(binding?.bottomBar)

        // Missing extras become empty strings; these fail the isBlank checks later, which stops
        // connecting and status requests.
        deviceAddress = intent.getStringExtra("deviceAddress") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""
        val sText = intent.getStringExtra("deviceAlias") ?: ""
        binding?.tvName?.text = sText

        binding?.let { b->

            val width = ScreenInfo.width()

            val layoutMain = b.layoutMain
            val layoutControls = b.recyclerView
            val btnRightGear = b.btnRightGear
            val btnLeftGear = b.btnLeftGear
            val sideRightContainer = b.ringContainer

            // The branches are tried in order and the first match wins. A 1080×1920 screen takes
            // this one, 720×1600 the second, 480×854 the third and 720×1280 the fourth.
            if (width > 720 && ScreenInfo.height() < 2000) {


                layoutMain.setPadding(0, 5, 0, 5)

                val layoutParams= sideRightContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = 0
                layoutParams.width = DensityUtils.dpToPx(260f)
                layoutParams.height = DensityUtils.dpToPx(260f)

                btnRightGear.layoutParams.width = DensityUtils.dpToPx(60f)
                btnRightGear.layoutParams.height = DensityUtils.dpToPx(42f)

                btnLeftGear.layoutParams.width = DensityUtils.dpToPx(60f)
                btnLeftGear.layoutParams.height = DensityUtils.dpToPx(42f)

                layoutControls.setPadding(0, DensityUtils.dpToPx(20f), 0, DensityUtils.dpToPx(20f))
            }
            else if (ScreenInfo.width() == 720 && ScreenInfo.height() == 1600) {
                // Uses the system display density rather than the app's resources, and adds the
                // extra padding only below 1.76.
                val systemDensity = Resources.getSystem().displayMetrics.density

                if (systemDensity < 1.76) {
                    layoutControls.setPadding(0, DensityUtils.dpToPx(60f), 0, DensityUtils.dpToPx(50f))
                }
            }
            else if (ScreenInfo.width() == 480) {
                val ringArea =  b.ringArea

                ringArea.setPadding(
                    DensityUtils.dpToPx(20f), 0, DensityUtils.dpToPx(20f), 0
                )

                val layoutParams= sideRightContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = 0

                btnRightGear.layoutParams.width = DensityUtils.dpToPx(52f)
                btnRightGear.layoutParams.height = DensityUtils.dpToPx(36f)

                btnLeftGear.layoutParams.width = DensityUtils.dpToPx(52f)
                btnLeftGear.layoutParams.height = DensityUtils.dpToPx(36f)
            }
            else if (ScreenInfo.width() <= 720 && ScreenInfo.height() <= 1280) {
                layoutMain.setPadding(0, 5, 0, 5)

                b.ringArea.setPadding(DensityUtils.dpToPx(20f), DensityUtils.dpToPx(10f), DensityUtils.dpToPx(20f), 0)

                val layoutParams= sideRightContainer.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = 0
                layoutParams.width = DensityUtils.dpToPx(210f)
                layoutParams.height = DensityUtils.dpToPx(210f)

                btnRightGear.layoutParams.width = DensityUtils.dpToPx(52f)
                btnRightGear.layoutParams.height = DensityUtils.dpToPx(36f)

                btnLeftGear.layoutParams.width = DensityUtils.dpToPx(52f)
                btnLeftGear.layoutParams.height = DensityUtils.dpToPx(36f)

                val ringRightParams = b.ringRight.layoutParams as ConstraintLayout.LayoutParams
                ringRightParams.marginStart = DensityUtils.dpToPx(20f)

                b.leftStrengthText.textSize = 24f
                b.rightStrengthText.textSize = 24f
                b.timeText.textSize = 8f

                layoutControls.setPadding(0, DensityUtils.dpToPx(16f), 0, DensityUtils.dpToPx(10f))
            }
        }

        // Set up click listeners

        binding?.btnBack?.setOnClickListener(DB6030ClickListener(this, 0))
        // Each view gets its own DB6030ClickListener with a distinct code from 0 to 12, and each
        // long-click listener gets its own code from 0 to 2; both receive this activity.
        binding?.btnMenu?.setOnClickListener(DB6030ClickListener(this, 5))
        binding?.layoutDisconnected?.setOnClickListener(DB6030ClickListener(this, 6))

        binding?.leftSideBtn?.setOnClickListener(DB6030ClickListener(this, 7))
        binding?.rightSideBtn?.setOnClickListener(DB6030ClickListener(this, 8))

        binding?.leftStrengthText?.setOnClickListener(DB6030ClickListener(this, 9))
        binding?.rightStrengthText?.setOnClickListener(DB6030ClickListener(this, 10))

        binding?.ivLight?.setOnClickListener(DB6030ClickListener(this, 11))
        binding?.ivLight?.setOnLongClickListener(DB6030ControlLongClickListener(this, 2))

        binding?.btnRightGear?.setOnClickListener(DB6030ClickListener(this, 12))
        binding?.btnLeftGear?.setOnClickListener(DB6030ClickListener(this, 1))

        binding?.btnRightGear?.setOnLongClickListener(DB6030ControlLongClickListener(this, 0))
        binding?.btnLeftGear?.setOnLongClickListener(DB6030ControlLongClickListener(this, 1))

        binding?.btnPreset?.setOnClickListener(DB6030ClickListener(this, 2))
        binding?.btnOption?.setOnClickListener(DB6030ClickListener(this, 3))
        binding?.btnMore?.setOnClickListener(DB6030ClickListener(this, 4))


        // Initial UI state - left side is selected by default
        binding?.leftSideBtn?.isSelected = true
        binding?.rightSideBtn?.isSelected = false

        // Looked up by device name. When it is null, battery icons fall back to the built-in
        // images, maxGear is 1, the mode grid is empty and the new protocol is assumed.
        this.deviceProfile = DeviceCatalog.findDevice(this.deviceName)

        // Check if device is connected on startup
        for (next in deviceViewModel.getDeviceList()) {
            // Only the entry for this address is used. If that device is connected, its battery,
            // name and time are shown at once rather than on the first event.
            if (next.macAddress == this.deviceAddress) {

                val isConnected = deviceViewModel.isConnected(deviceAddress)

                if (isConnected) {
                    showDeviceNameView()

                    lastBattery = next.battery

                    // A negative battery draws no icon. 67 and up uses batteryIcon3, 34 to 66
                    // batteryIcon2, exactly 0 batteryIcon0 and 1 to 33 batteryIcon1; for example,
                    // 50 picks batteryIcon2.
                    if (next.battery >= 0) {

                        val power = if (next.battery >= 67) {
                            deviceProfile?.batteryIcon3 ?: R.mipmap.power_3_3
                        } else if (next.battery >= 34) {
                            deviceProfile?.batteryIcon2 ?: R.mipmap.power_3_2
                        } else if (next.battery <= 0) {
                            deviceProfile?.batteryIcon0 ?: R.mipmap.power0_r
                        } else {
                            deviceProfile?.batteryIcon1 ?: R.mipmap.power_3_1
                        }

                        TextFormatUtils.setImageIfChanged(binding?.ivPower, power)
                        binding?.ivPower?.visibility = View.VISIBLE
                    }

                    val timeText = ToastUtils.formatTime(next.time, toDHM = true)
                    binding?.timeText?.text = timeText
                    setControlsEnabled(true)
                } else {
                    setControlsEnabled(false)
                }
                break
            }
        }

        // Three speedIds give the levels "1", "2" and "3"; an empty speedIds list gives 0 levels
        // and an empty gearList.
        val size = this.deviceProfile?.speedIds?.size ?: 1

        this.maxGear = size
        val arrayList = ArrayList<String>()
        for (i in 1..this.maxGear) {
            arrayList.add(i.toString())
        }
        this.gearList = arrayList

        val density = resources.displayMetrics.density

        // A saved "ru" language uses 13 for the mode grid text and sets the side title to 15;
        // every other language uses 15 for the grid.
        val textSize = if (LocaleUtils.getSavedLanguage(this) == "ru") {
            binding?.sideTitle?.textSize = 15f
            13f
        } else {
            15f
        }

        // The adapter gets the text size, plus an item-click action and a ready callback that are
        // both bound to this activity.
        gearAdapter = GearAdapter(textSize, DB6030ItemClickAction(this), DB6030ReadyCallback(this))

        val modeItems = mutableListOf<ControlItem>()
        // modeNames maps each mode cmd to its name. With no profile the grid stays empty.
        this.deviceProfile?.modes?.forEach {

            modeNames[it.cmd] = getString(it.name)
            modeItems.add(
                ControlItem(
                    it.cmd, getString(it.name), it.defaultIcon, it.selectedIcon
                )
            )
        }
        gearAdapter?.submitList(modeItems)

        // Four columns, so six modes fill one row and two cells of the next.
        val gridLayoutManager = GridLayoutManager(this, 4)
        binding?.recyclerView?.layoutManager = gridLayoutManager
        binding?.recyclerView?.adapter = gearAdapter

        // Add and remove animations last 300 ms each.
        val animator = DefaultItemAnimator()
        animator.addDuration = 300
        animator.removeDuration = 300
        binding?.recyclerView?.itemAnimator = animator
    }

    /**
     * If every permission is granted, it enables Bluetooth or connects. An empty result map counts
     * as granted, since all on an empty collection is true. Any denial shows the disconnected
     * layout and, while permissionDialogShown is unset, the explanation dialog.
     */
    override fun onPermissionsResult(permissions: Map<String, Boolean>) {

        isActivityResumed(this)

        val allGranted = permissions.values.all { it }
        if (allGranted) {
            if (!DeviceViewModel.isBluetoothEnabled()) {
                DeviceViewModel.requestEnableBluetooth(this)
            } else {
                connectIfNeeded()
            }
        } else {
            binding?.layoutDisconnected?.visibility = View.VISIBLE
            binding?.layoutConnecting?.visibility = View.INVISIBLE

            if (!permissionDialogShown) {
                permissionDialogShown = true

                val title = getString(R.string.permission_required)
                val msg = getString(R.string.bluetooth_permission_needed, getString(R.string.app_name))

                this.permissionDialog = AlertDialogs.showTwoButtonDialog(
                    this,
                    title = title,
                    message = msg,
                    positiveText = getString(R.string.ok3),
                    negativeText = getString(R.string.to_setting),
                    positiveAction = DialogDismissAction(this),
                    cancelable = ResetFlagAction(this)
                )
            }
        }
    }


    /**
     * Battery and time event, delivered on the main thread and ignored for other addresses or
     * while paused. The icon is redrawn only when the level changes, with the same thresholds as
     * onViewReady. The time text is updated on every accepted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryTimeInfo(batteryTimeInfo: BatteryTimeInfo) {

        if (batteryTimeInfo.macAddress == this.deviceAddress && !isPaused) {

            if (lastBattery != batteryTimeInfo.battery) {

                lastBattery = batteryTimeInfo.battery

                val power = if (batteryTimeInfo.battery >= 67) {
                    deviceProfile?.batteryIcon3 ?: R.mipmap.power_3_3
                } else if (batteryTimeInfo.battery >= 34) {
                    deviceProfile?.batteryIcon2 ?: R.mipmap.power_3_2
                } else if (batteryTimeInfo.battery <= 0) {
                    deviceProfile?.batteryIcon0 ?: R.mipmap.power0_r
                } else {
                    deviceProfile?.batteryIcon1 ?: R.mipmap.power_3_1
                }

                TextFormatUtils.setImageIfChanged(binding?.ivPower, power)

                // The icon stays visible while any time or battery is left; with both at 0 or
                // below it is hidden.
                if (batteryTimeInfo.timeMinutes > 0 || batteryTimeInfo.battery > 0) {
                    if (binding?.ivPower?.visibility != View.VISIBLE) {
                        binding?.ivPower?.visibility = View.VISIBLE
                    }
                }
                else {
                    binding?.ivPower?.visibility = View.INVISIBLE
                }
            }

             // With a positive total, the remaining time is shown: a total of 30 with 12 minutes
             // elapsed gives 18. Without a total, the elapsed minutes are shown.
             val time = if (batteryTimeInfo.timeTotal > 0) {
                 batteryTimeInfo.timeTotal - batteryTimeInfo.timeMinutes
            } else {
                batteryTimeInfo.timeMinutes
            }

            // No status yet counts as power state 0.
            val powerState =  this.runStatus?.powerState ?: 0

            val timeStr = if (batteryTimeInfo.timeMinutes <= 0 && powerState == 0) { // 如果已经停机，不显示运行时间
                "00:00"
            } else {
                // duration stores the elapsed minutes, not the value shown; when "00:00" is shown,
                // duration keeps its old value.
                duration = batteryTimeInfo.timeMinutes
                ToastUtils.formatTime(time, true)
            }

            binding?.timeText?.text = timeStr

            // runStatus is set in onDeviceRunStatusInfo, so each battery event asks again until
            // the first status arrives. usesNewProtocol defaults to true when there is no profile.
            if (this.runStatus == null && !this.deviceAddress.isBlank()) {
                // 初始化运行状态数据
                deviceViewModel.sendCommand36(deviceAddress, this.deviceProfile?.usesNewProtocol?: true )
            }
        }
    }

    /**
     * Undoes the EventBus and receiver registrations from onViewReady, stops the blink and clears
     * this device's queued writes, all before the base class tears down.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        unregisterReceiver(bluetoothStateReceiver)

        stopBlink()

        deviceViewModel.clearWriteQueue(this.deviceAddress)

        super.onDestroy()
    }


    /**
     * Run status event for this address. A power state of 0 closes the connect-failed dialog, the
     * gear picker and the menu, and launches DB6030AutoAddJob if run time was counted. The light
     * icon follows light 0, 1 or 2, and any other value keeps the current icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceRunStatusInfo(info: DeviceRunStatusDB6030) {

        if (info.macAddress == this.deviceAddress) {

            if (info.powerState == 0) { // 已经停机

                val macAddress = info.macAddress

                connectFailDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }

                gearPickerSheet?.dismiss()

                if (menuPopup.isShowing) {
                    menuPopup.dismiss()
                }

                // 有记录未添加,自动记录运行
                if (duration > 0 ) {

                    awaitingRecordSheet = true
                    // The job runs in lifecycleScope with the event's address.
                    // awaitingRecordSheet, set just before, blocks reconnects meanwhile.
                    lifecycleScope.launch { DB6030AutoAddJob(this@DB6030ControlActivity, macAddress).execute() }
                }
            }

            when (info.light) {
                0 -> {
                    binding?.ivLight?.setImageResource(R.mipmap.light_off)
                    binding?.ivLight?.alpha = 0.7f
                }
                1 -> {
                    binding?.ivLight?.setImageResource(R.mipmap.light_on1)
                    binding?.ivLight?.alpha = 1.0f
                }
                2 -> {
                    binding?.ivLight?.setImageResource(R.mipmap.light_on)
                    binding?.ivLight?.alpha = 1.0f
                }
            }

            // Stored before the redraw, because updateControlUI reads runStatus rather than the
            // argument.
            this.runStatus = info
            this.updateControlUI()
        }
    }

    /**
     * Connection state events, each branch ignoring other addresses. Connected resets the
     * reconnect count and requests status. Disconnected chooses between giving up and
     * reconnecting. Connecting and Error switch between the two status layouts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(state: DeviceState) {

        val dm = deviceViewModel

        when (state) {
            is DeviceState.Connected -> {

                val macAddress = state.deviceAddress

                if (macAddress == this.deviceAddress) {

                    // A successful connection restarts the reconnect budget at 0 of maxReconnect.
                    reconnectCount = 0

                    showDeviceNameView()
                    binding?.layoutDisconnected?.visibility = View.INVISIBLE
                    binding?.layoutConnecting?.visibility = View.INVISIBLE

                    setControlsEnabled(true)

                    dm.sendCommand36(this.deviceAddress, this.deviceProfile?.usesNewProtocol?: true)
                }

            }
            is DeviceState.Disconnected -> {

                val macAddress = state.deviceAddress

                if (macAddress == this.deviceAddress) {

                    showStoppedUi()

                    setControlsEnabled(false)

                    // && binds tighter than ||, so the last condition is the whole pair: a known
                    // status with power state 0. Any one of the four conditions stops
                    // reconnection.
                    if ( isPaused || reconnectCount >= this.maxReconnect || awaitingRecordSheet ||
                        runStatus != null && runStatus?.powerState == 0) {

                        // After maxReconnect attempts, the time text and duration are cleared. A
                        // pause or awaited sheet while the device was not reported stopped shows
                        // the disconnected layout; a stopped device leaves the layouts untouched.
                        if (reconnectCount >= this.maxReconnect) {

                            resetViews()
                            binding?.layoutDisconnected?.visibility = View.VISIBLE
                            binding?.layoutConnecting?.visibility = View.INVISIBLE

                            // 重置记录时间
                            duration = 0
                            binding?.timeText?.text = "00:00"
                        }
                        else if (runStatus == null || runStatus?.powerState != 0) {

                            resetViews()
                            binding?.layoutDisconnected?.visibility = View.VISIBLE
                            binding?.layoutConnecting?.visibility = View.INVISIBLE
                        }

                    }
                    else {
                        if (dm.hasBluetoothPermission()) {

                            // The label shows the attempt number starting at 1: with
                            // reconnectCount 0, times + 1 passes 1, and the count then becomes 1.
                            // The first connection, with no status yet, shows the plain connecting
                            // text.
                            val times = reconnectCount

                            if (this.runStatus == null) {
                                binding?.statusText?.text = getString(R.string.device_connecting)
                            }
                            else {
                                binding?.statusText?.text = getString(R.string.device_reconnecting, times + 1)
                            }

                            reconnectCount++
                            dm.connectInBackground(
                                this.deviceAddress, this.deviceProfile?.usesNewProtocol?: true
                            )
                        }
                        else {
                            // Without permission, no reconnect is tried and the count is not
                            // increased.
                            requestBluetoothPermissions()
                            resetViews()
                            binding?.layoutDisconnected?.visibility = View.VISIBLE
                            binding?.layoutConnecting?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            is DeviceState.Connecting -> {

                val macAddress = state.deviceAddress

                // Connecting hides the name and battery icon and shows the connecting layout.
                if (macAddress == this.deviceAddress) {
                    resetViews()
                    binding?.layoutDisconnected?.visibility = View.INVISIBLE
                    binding?.layoutConnecting?.visibility = View.VISIBLE
                }
            }
            is DeviceState.Error -> {

                val msg = state.message
                val macAddress = state.deviceAddress

                // Error shows the disconnected layout, and shows the connect-failed dialog only
                // while connectFailShown is unset.
                if (macAddress == this.deviceAddress) {
                    resetViews()
                    binding?.layoutDisconnected?.visibility = View.VISIBLE
                    binding?.layoutConnecting?.visibility = View.INVISIBLE

                    if (!connectFailShown) {
                        connectFailShown = true
                        this.connectFailDialog = AlertDialogs.showMessageDialog(
                            context = this,
                            message = getString(R.string.connect_failed),
                            positiveText = getString(R.string.i_know),
                            cancelable = DB6030ResetFlagAction(this)
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * While isPaused is set, battery events are ignored and disconnects do not reconnect. A
     * running blink is paused rather than cancelled, so onResume can continue it.
     */
    override fun onPause() {
        super.onPause()
        this.isPaused = true

        val blinkAnimation = this.blinkAnimator
        if (blinkAnimation?.isRunning == true) {
            this.blinkAnimator?.pause()
        }
    }

    /**
     * Clears isPaused and isStarted, then settles a paused blink. The blink resumes only when
     * connected with power state 2, stops when disconnected or in any other state, and stays
     * paused when there is no status yet. With permission, it then connects and requests status,
     * or shows the Bluetooth-off UI.
     */
    override fun onResume() {
        super.onResume()

        this.isPaused = false
        this.isStarted = false

        val blinkPaused = this.blinkAnimator?.isPaused

        val dm = deviceViewModel

        if (blinkPaused == true) {

            if (dm.isConnected(this.deviceAddress)) {

                if (this.runStatus != null) {
                    if (this.runStatus?.powerState == 2) {
                        this.blinkAnimator?.resume()
                    } else {
                        this.stopBlink()
                    }
                }
            } else {
                this.stopBlink()
            }
        }

        if (dm.hasBluetoothPermission()) {
            if (DeviceViewModel.isBluetoothEnabled()) {
                val dialog = bluetoothDialog
                if (dialog != null) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                        bluetoothDialog = null
                    }
                }

                this.connectIfNeeded()

                if (!this.deviceAddress.isBlank()) {
                    dm.sendCommand36(this.deviceAddress, this.deviceProfile?.usesNewProtocol?: true)
                }
            }
            else {
                resetViews()

                binding?.layoutDisconnected?.visibility = View.VISIBLE
                binding?.layoutConnecting?.visibility = View.INVISIBLE

                showBluetoothOffDialog()
            }

            // The permission dialog is closed only on this path, where permission is now held.
            val permDialog = permissionDialog

            if (permDialog != null && permDialog.isShowing) {
                permDialog.dismiss()
                permissionDialog = null
            }
        }
    }

    /**
     * Cancels any connection attempt for this device once the screen is no longer visible;
     * onResume connects again.
     */
    override fun onStop() {
        super.onStop()
        deviceViewModel.cancelConnect(this.deviceAddress)
    }

    /**
     * Returns true only when permission is held, the address is set and the device is connected.
     * showTip adds a toast for the last two failures. A missing permission triggers a request and
     * returns false without a toast.
     */
    fun checkDeviceReady(showTip: Boolean): Boolean {

        val vm = deviceViewModel
        if (vm.hasBluetoothPermission()) {
            if (!this.deviceAddress.isBlank()) {
                if (vm.isConnected(deviceAddress)) {
                    return true
                } else {
                    if (showTip) {
                        ToastUtils.showToast(getString(R.string.device_unconnect))
                    }
                    return false
                }
            } else {
                if (showTip) {
                    ToastUtils.showToast(getString(R.string.no_device))
                }
                return false
            }
        } else {
            requestBluetoothPermissions()
            return false
        }
    }

    /**
     * Does nothing when already connected. Otherwise it dims the controls and connects, unless the
     * address is blank or a record sheet is awaited, in which case the controls stay dimmed.
     */
    fun connectIfNeeded() {

        val vm = deviceViewModel

        if (vm.isConnected(deviceAddress)) {
            return
        }
        setControlsEnabled(false)

        if (!awaitingRecordSheet && !this.deviceAddress.isBlank()) {
            deviceViewModel.connectToDevice(
                this.deviceAddress, this.deviceProfile?.usesNewProtocol?: true,
                true
            )
        }
    }

    /**
     * Hides the name and battery icon and sets lastBattery to -1, so the next battery event
     * redraws the icon even at the same level.
     */
    fun resetViews() {
        binding?.let {
            if (it.tvName.visibility == View.VISIBLE) {
                it.tvName.visibility = View.INVISIBLE
            }
        }

        binding?.let {
            if (it.ivPower.visibility == View.VISIBLE) {
                it.ivPower.visibility = View.INVISIBLE
            }
        }

        this.lastBattery = -1
    }

    /**
     * Stopped look: no grid selection, no blink, the start label and no pause icons. Strengths,
     * time and light are left as they are.
     */
    fun showStoppedUi() {
        gearAdapter?.clearSelection()

        this.stopBlink()

        TextFormatUtils.setImageIfChanged(binding?.ivStartStop, R.mipmap.b001_control_icon_start)
        binding?.tvStartText?.text = getString(R.string.start)

        binding?.leftPauseIcon?.visibility = View.INVISIBLE
        binding?.rightPauseIcon?.visibility = View.INVISIBLE
    }


    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Shows the record sheet for a finished run. When isStarted is set, it only clears
         * duration and the time text. Otherwise, if the activity is alive and no sheet is flagged,
         * it removes any sheet left under the same tag and adds a new one.
         */
        fun showRecordSheet(activity: DB6030ControlActivity, deviceAddress: String) {
            if (activity.isStarted) {

                activity.duration = 0

                activity.binding?.timeText?.text = "00:00"
            }
            else if (!activity.isFinishing && !activity.isDestroyed) {
                if (!activity.isRecordSheetShowing) {
                    activity.isRecordSheetShowing = true
                    val supportFragmentManager = activity.supportFragmentManager
                    val findFragmentByTag = supportFragmentManager.findFragmentByTag("recordSheetDialog")
                    // A sheet already under the tag is dismissed before the new one is added, so
                    // two are never added under that tag.
                    findFragmentByTag?.let {
                        (findFragmentByTag as AddRecordSheetDialog).dismissSafely()
                    }

                    val title = activity.getString(R.string.done_suck)
                    val addRecordSheetDialog = AddRecordSheetDialog()
                    val bundle = Bundle()

                    // The same address goes in as both the left and the right device.
                    bundle.putString("leftDeviceAddress", deviceAddress)
                    bundle.putString("rightDeviceAddress", deviceAddress)
                    bundle.putString("deviceName", activity.deviceName)
                    bundle.putString("title", title)

                    // A run of 58 or 59 minutes is recorded as 60; every other value, including 0,
                    // is passed as it is.
                    if (activity.duration == 58 || activity.duration == 59) {
                        bundle.putInt("duration", 60)
                    } else {
                        bundle.putInt("duration", activity.duration)
                    }

                    addRecordSheetDialog.arguments = bundle
                    activity.recordSheet = addRecordSheetDialog
                    // Discard, save and dismiss each have their own action object bound to this
                    // activity.
                    addRecordSheetDialog.onDiscardCallback = DB6030FinishAction(activity)
                    addRecordSheetDialog.onSavedCallback = DB6030CloseAction(activity)
                    addRecordSheetDialog.onDismissCallback = DB6030ClearRecordSheetAction(activity)
                    // commitAllowingStateLoss lets the sheet be added even after the activity
                    // state has been saved, though the transaction is not kept if the activity is
                    // later recreated.
                    val beginTransaction = activity.supportFragmentManager.beginTransaction()
                    beginTransaction.add(addRecordSheetDialog, "recordSheetDialog")
                    beginTransaction.commitAllowingStateLoss()
                }
            }
        }
    }
}
