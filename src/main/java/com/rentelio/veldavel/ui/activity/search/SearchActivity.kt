/*
 * Runs a Bluetooth device search screen: it checks permission and adapter state, runs a timed scan
 * with a radar animation, lists found devices through SearchResultAdapter, and verifies a chosen
 * device by comparing auth codes before saving it. Scanning is started by three paths:
 * checkBluetoothAndScan in onViewReady, the adapter-on broadcast, and onResume. stopScanning is
 * called by the scan timer, onStop, adapter-off and missing permission in onResume. The scanning
 * flag makes both calls do nothing when repeated. Public mutable fields such as connecting,
 * selectedMac and pendingAuth are written here and are reachable by the helper objects that
 * receive this activity. Listeners, the EventBus subscription and the broadcast receiver are set
 * up in onViewReady and released in onDestroy.
 */
package com.rentelio.veldavel.ui.activity.search

import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.DeviceStatus
import app.base.BaseActivity
import app.veldavel.AlertDialogs
import app.veldavel.AuthData
import app.veldavel.ChecksumUtils
import app.veldavel.CountdownTimer
import app.ui.binding.RadarPanelBinding
import app.devicemgr.DeviceViewModelHolder
import common.ToastUtils
import search.DeviceClickHandler
import search.DismissAlertAction
import search.DismissPermissionAlertAction
import search.SearchResultAdapter
import search.DeviceStateHandler
import search.SaveDeviceCoroutine
import search.ResetBluetoothDialogFlagAction
import search.ResetPermissionDialogFlagAction
import search.ScanResultHandler
import search.SearchClickListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap
import com.rentelio.veldavel.mgr.DeviceViewModel

/**
 * BindingFactory supplies the layout binding to BaseActivity; binding is nullable here, so every
 * view access below is null-safe.
 */
class SearchActivity : BaseActivity<RadarPanelBinding>(BindingFactory) {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    val logTag = "###!!!SearchActivity"

    /**
     * Compared by code against the AuthData that arrives on the EventBus; while it is null,
     * incoming auth events only cancel authTimer.
     */
    var pendingAuth: AuthData? = null
    /**
     * Guard that makes repeated startScanning or stopScanning calls return at once.
     */
    var scanning = false
    var bluetoothDialogShown = false // 标记蓝牙提示是否已经显示
    var permissionDialogShown = false // 标记权限提示是否已经显示
    val checksumUtils = ChecksumUtils()
    /**
     * Set only by the back callback; onDeviceAuthInfo checks it to skip saving a verified device
     * while the screen is closing.
     */
    var finishing = false
    /**
     * Scan, connect and permission calls go through this holder instance, while adapter-enabled
     * checks use DeviceViewModel's companion functions.
     */
    val bluetoothManager = DeviceViewModelHolder.deviceViewModel

    private val scanTimer by lazy { CountdownTimer(scanDurationMs) }
    /**
     * Given raw (180) to the countdown timer, but multiplied by 1000 (180000) when passed to
     * startScan.
     */
    val scanDurationMs = 180L
    /**
     * Both timers are built on first access by the provider objects below; the cancel calls in
     * onDestroy create them if nothing used them earlier.
     */
    val connectTimer by lazy(ConnectTimeoutProvider)
    val authTimer by lazy(AuthTimeoutProvider)

    var deviceName = ""
    /**
     * Never set true here; adapter-off and a failed auth reset it, and refreshDevices shows a wait
     * toast instead of refreshing while it is true.
     */
    var connecting = false
    /**
     * The adapter entry with this MAC is the one onDeviceAuthInfo verifies; adapter-off resets it
     * to empty.
     */
    var selectedMac = ""

    var deviceAdapter: SearchResultAdapter? = null

    /**
     * Refilled from removeDisconnectedDevices as MAC to name; insertion order is kept and a
     * repeated MAC keeps only its last name.
     */
    val deviceNames = LinkedHashMap<String, String>()
    var addedCount = DEFAULT_FLAG

    /**
     * Kept so STATE_ON and onResume can close these prompts; each reference is set to null once
     * its dialog is closed.
     */
    var bluetoothDialog: AlertDialog? = null
    var permissionDialog: AlertDialog? = null

    // 用于请求开启蓝牙，结果不做处理
    val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Only the final OFF and ON states are handled; intermediate states and the ERROR default fall
     * through the when.
     */
    val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_OFF -> {
                        stopScanning()
                        // The flag is set before showing, so repeated OFF broadcasts open at most
                        // one prompt until the flag is cleared again.
                        if (!bluetoothDialogShown) {
                            bluetoothDialogShown = true
                            bluetoothDialog = AlertDialogs.showBleOffDialog(this@SearchActivity,
                                DismissAlertAction(this@SearchActivity),
                                ResetBluetoothDialogFlagAction(this@SearchActivity))
                        }
                        // Cleared first so the map holds only devices removed this time; if there
                        // is no adapter it stays empty.
                        deviceNames.clear()
                        val removeList =
                            deviceAdapter?.removeDisconnectedDevices()?.apply {
                                forEach {
                                    deviceNames[it.macAddress] = it.name
                                }
                            }
                        // Example: two devices removed gives size 2 and shows panelLayout; none
                        // removed, or no adapter, makes it INVISIBLE, keeping its space.
                        binding?.let {
                            val removeListSize = removeList?.size ?: 0
                            it.panelLayout.apply {
                                if (removeListSize > 0) {
                                    if (visibility != View.VISIBLE) visibility = View.VISIBLE
                                } else {
                                    if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
                                }
                            }
                        }
                        // Dropping the selection and the in-progress flag keeps a later refresh
                        // from being refused as still connecting.
                        selectedMac = ""
                        connecting = false
                    }

                    BluetoothAdapter.STATE_ON -> {
                        // Prompts from an earlier adapter-off or permission denial are closed and
                        // their references cleared, so onResume does not dismiss them again.
                        if (bluetoothDialog != null && bluetoothDialog!!.isShowing) {
                            bluetoothDialog!!.dismiss()
                            bluetoothDialog = null
                        }
                        if (permissionDialog != null && permissionDialog!!.isShowing) {
                            permissionDialog!!.dismiss()
                            permissionDialog = null
                        }
                        // Permission is checked again before scanning starts.
                        if (!bluetoothManager.hasBluetoothPermission()) {
                            requestBluetoothPermissions()
                        } else {
                            startScanning()
                        }
                    }
                }
            }
        }
    }

    /**
     * Built by showMessageDialog on first access; later showError calls reuse this single
     * instance.
     */
    val connectFailedDialog by lazy {
        AlertDialogs.showMessageDialog(
            this,
            getString(R.string.connect_failed),
            getString(R.string.re_search),
            SearchDismissAction(this),
            null
        )
    }

    override fun onViewReady() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.act_search_bg)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val statusBarHeight = getStatusBarHeight()
        // Pads the title bar below the status bar when drawing edge to edge; a null or 0 height
        // falls back to tipMarginTop.
        val top = statusBarHeight?.takeIf { it > 0 } ?: tipMarginTop
        binding?.titleBar?.rootBox?.setPadding(
            0,
            top,
            0,
            0
        )
        binding?.titleBar?.rootBox?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.act_search_bg
            )
        )
        binding?.titleBar?.titleText?.text = getText(R.string.add_device)
        // Each clickable view gets a SearchClickListener distinguished by its integer argument, 0
        // to 3.
        binding?.titleBar?.leftBox?.setOnClickListener(SearchClickListener(this, 0))

        // Sets finishing before finish() so an auth result arriving during the close does not
        // start a save.
        onBackPressedDispatcher.addCallback(this) {
            finishing = true
            this@SearchActivity.finish()
        }

        binding?.titleBar?.rightBox?.visibility = View.VISIBLE
        binding?.titleBar?.rightText?.visibility = View.VISIBLE
        binding?.titleBar?.rightText?.setTextColor(ContextCompat.getColor(this, R.color.btn_text_def))
        binding?.titleBar?.rightText?.text = getText(R.string.refresh)
        binding?.titleBar?.rightText?.setOnClickListener(SearchClickListener(this, 1))
        binding?.titleText?.setOnClickListener(SearchClickListener(this, 2))
        binding?.iconImage?.setOnClickListener(SearchClickListener(this, 3))

        // A missing extra becomes an empty string.
        deviceName = intent.getStringExtra("deviceName").orEmpty()
        deviceAdapter = SearchResultAdapter(DeviceClickHandler(this@SearchActivity))
        binding?.listView?.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = deviceAdapter
            itemAnimator = DefaultItemAnimator().apply {
                addDuration = 300
                removeDuration = 300
            }
        }
        // 开始蓝牙扫描
        checkBluetoothAndScan()
        // 设置监听器
        bluetoothManager.connectionListener = ScanResultHandler(this)
        // Observed with this activity as lifecycle owner, so LiveData stops delivering once it is
        // destroyed.
        bluetoothManager.deviceStateLiveData.observe(this, Observer(DeviceStateHandler(this)))
        EventBus.getDefault().register(this)

        // 注册广播接收器
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        registerReceiver(stateReceiver, intentFilter)
    }

    override fun onPermissionsResult(permissions: Map<String, Boolean>) {
        // all() on an empty map is true, so an empty result takes the granted path.
        val allGranted = permissions.values.all { it }
        if (allGranted) {
            // 权限已授予，继续检查蓝牙状态
            if (!DeviceViewModel.isBluetoothEnabled()) {
                DeviceViewModel.requestEnableBluetooth(this)
            } else {
                // 蓝牙已启用，开始扫描
                startScanning()
            }
        } else {
            // A denial shows the settings prompt at most once until the flag is reset.
            if (!permissionDialogShown) {
                permissionDialogShown = true
                permissionDialog = AlertDialogs.showTwoButtonDialog(
                    this,
                    getString(R.string.permission_required),
                    getString(R.string.bluetooth_permission_needed, getString(R.string.app_name)),
                    getString(R.string.ok3), getString(R.string.to_setting),
                    DismissPermissionAlertAction(this),
                    ResetPermissionDialogFlagAction(this))
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        authTimer.cancel()
        binding?.radarView?.let {
            it.stopPulseAnimators(true)
        }

        // toList() iterates a separate list, so the loop is unaffected if disconnectDevice changes
        // the adapter's devices; only CONNECTING entries are disconnected.
        deviceAdapter?.devices?.toList()?.forEach {
            if (it.status == DeviceStatus.CONNECTING) {
                bluetoothManager.disconnectDevice(it.macAddress)
            }
        }

        unregisterReceiver(stateReceiver)
        // Detaches the ScanResultHandler that holds this activity.
        bluetoothManager.connectionListener = null
        // 停止扫描定时器
        scanTimer.cancel()
        connectTimer.cancel()
        // 停止蓝牙扫描
        bluetoothManager.stopScan()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. If pendingAuth's code equals the incoming code,
     * SaveDeviceCoroutine runs in lifecycleScope; on a mismatch the device at selectedMac is
     * disconnected, marked OFFLINE and connecting is cleared. Without pendingAuth or a device at
     * selectedMac, only the timer is cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceAuthInfo(auth: AuthData) {
        authTimer.cancel()
        pendingAuth?.let { pending ->
            deviceAdapter?.findByAddress(selectedMac)?.let { device ->
                if (pending.code == auth.code) {
                    if (!finishing) {
                        lifecycleScope.launch(block = SaveDeviceCoroutine(this@SearchActivity, device))
                    }
                } else {
                    bluetoothManager.disconnectDevice(selectedMac)
                    deviceAdapter?.updateStatus(device, DeviceStatus.OFFLINE)
                    ToastUtils.showToast(getString(R.string.auth_err_tip))
                    connecting = false
                }
            }
        }
    }

    /**
     * With permission and the adapter on, the Bluetooth prompt is closed and scanning resumes; the
     * permission prompt is closed whenever permission is held, even if the adapter is still off.
     */
    override fun onResume() {
        super.onResume()
        // 检查蓝牙状态
        if (bluetoothManager.hasBluetoothPermission()) {
            if (DeviceViewModel.isBluetoothEnabled()) {
                if (bluetoothDialog != null && bluetoothDialog!!.isShowing) {
                    bluetoothDialog!!.dismiss()
                    bluetoothDialog = null
                }
                startScanning()
            }
            if (permissionDialog != null && permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
                permissionDialog = null
            }
        } else {
            stopScanning()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onResume: the scan stops whenever the screen leaves view and restarts on
        // return.
        stopScanning()
    }

    /**
     * The enable request's result is ignored; scanning then starts from the STATE_ON broadcast or
     * onResume.
     */
    fun checkBluetoothAndScan() {
        if (bluetoothManager.hasBluetoothPermission()) {
            if (!DeviceViewModel.isBluetoothEnabled()) {
                bluetoothManager.enableBluetooth(enableBluetoothLauncher)
            } else {
                startScanning()
            }
        } else {
            requestBluetoothPermissions()
        }
    }

    // 开始蓝牙扫描
    fun startScanning() {
        // Example: onResume calling this while a scan runs returns here, so the timer and
        // animation are not restarted.
        if (scanning) return

        scanning = true
        binding?.titleText?.text = getString(R.string.bluetooth_scan)
        binding?.subtitleText?.visibility = View.VISIBLE
        // When the 180 countdown ends, stopScanning runs and resets the title and animation.
        scanTimer.start { stopScanning() }
        binding?.radarView?.startPulseAnimators()
        bluetoothManager.startScan(scanDurationMs * 1000)
    }

    // 停止蓝牙扫描
    fun stopScanning() {
        if (!scanning) return
        scanning = false
        scanTimer.cancel()
        binding?.subtitleText?.visibility = View.INVISIBLE
        binding?.titleText?.text = getString(R.string.bluetooth_scan_click)
        binding?.radarView?.let {
            it.stopPulseAnimators(true)
        }
        bluetoothManager.stopScan()
    }

    fun refreshDevices() {
        // Debounce: the first call sets hasPendingDismiss, the coroutine below clears it 500 ms
        // later, and calls in between return here.
        if (hasPendingDismiss) return
        // 防抖
        hasPendingDismiss = true
        // 处理连接中状态
        if (connecting) {
            // While connecting only a toast is shown; the list and the scan are left as they are.
            ToastUtils.showToast(getString(R.string.connect_wait))
        } else {
            // 处理断开连接状态
            deviceNames.clear()
            // Outside a connection, disconnected devices are removed and recorded; afterwards a
            // running scan is restarted by calling startScan directly, since checkBluetoothAndScan
            // would stop at startScanning's guard, and the scan timer keeps its old countdown.
            val removeList = deviceAdapter?.removeDisconnectedDevices()?.apply {
                forEach {
                    deviceNames[it.macAddress] = it.name
                }
            }

            binding?.let {
                val removeListSize = removeList?.size ?: 0
                it.panelLayout.apply {
                    if (removeListSize > 0) {
                        if (visibility != View.VISIBLE) visibility = View.VISIBLE
                    } else {
                        if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
                    }
                }
            }

            //刷新
            if (scanning) {
                // 重新开始扫描
                bluetoothManager.startScan(scanDurationMs * 1000)
            }
            // 检查蓝牙状态
            checkBluetoothAndScan()
        }
        // Runs after both branches, so the debounce is released even when only the connecting
        // toast was shown.
        lifecycleScope.launch {
            delay(500)
            hasPendingDismiss = false
        }
    }

    /** A connection error: the connect-failed prompt, whose button searches again. */
    fun showError(message: String) {
        connectFailedDialog.show()
    }

    /** The Bluetooth-off prompt's turn-on button closed it: ask the system to turn Bluetooth on. */
    fun onAlertDismissed() {
        // Cleared first so STATE_ON and onResume do not try to dismiss an already closed dialog.
        bluetoothDialog = null
        bluetoothManager.enableBluetooth(enableBluetoothLauncher)
    }

    /** The permission prompt's button closed it: open the app's settings page to allow Bluetooth. */
    fun onPermissionAlertDismissed() {
        permissionDialog = null
        // If no activity handles the settings intent, a toast is shown instead.
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        } catch (e: ActivityNotFoundException) {
            showToast(getString(R.string.to_permission_settings_error))
        }
    }

    /**
     * Function-typed objects passed to lazy(); each invocation builds a new timer, 15 for
     * connecting here and 10 for auth below.
     */
    object ConnectTimeoutProvider : () -> CountdownTimer {
        override fun invoke(): CountdownTimer = CountdownTimer(15L)
    }

    object AuthTimeoutProvider : () -> CountdownTimer {
        override fun invoke(): CountdownTimer = CountdownTimer(10L)
    }

    /**
     * Passed to BaseActivity as the factory that inflates the RadarPanelBinding layout.
     */
    object BindingFactory : (LayoutInflater) -> RadarPanelBinding {
        override fun invoke(inflater: LayoutInflater): RadarPanelBinding {
            return RadarPanelBinding.inflate(inflater)
        }
    }
}
