/*
 * Lists the saved devices over a WebView background, opens a control screen when one is tapped and
 * shows an edit/delete popup on long press. initViews wires everything. It registers with EventBus
 * and a Bluetooth state receiver, builds the adapter with its click handlers and feeds it from
 * deviceManager's devicesState flow. onDestroyView undoes both registrations. Battery events from
 * EventBus patch one visible row in place, and onResume asks deviceManager to reload the list. The
 * Bluetooth enable launcher and the receiver both act on the shared deviceManager, either
 * reconnecting every saved device or disconnecting them all.
 */
package app.devices.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.veldavel.AlertDialogs
import app.veldavel.TextFormatUtils
import app.devicemgr.DeviceViewModelHolder
import app.devicemgr.DisconnectAllTask
import app.ui.SpinnerPopWindowData
import app.ui.SpinnerPopupWindow
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import app.ui.binding.WebListBinding
import com.rentelio.veldavel.mgr.DeviceViewModel
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import common.ToastUtils
import devices.DeviceCatalog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.DensityUtils
import util.ScreenInfo

/**
 * 首页 Fragment
 */
class HomeFragment : BaseFragment<WebListBinding>(WebListBinding::inflate) {

    private val logTag = "###!!!HomeFragment"

    /**
     * 共享的设备管理器（通过 Holder 获取）
     */
    val deviceManager: DeviceViewModel =
        DeviceViewModelHolder.deviceViewModel

    /**
     * 设备列表适配器
     */
    private lateinit var adapter: DeviceListAdapter

    /**
     * 当前选中的设备（菜单操作的对象）
     */
    var selectedDevice: VeldaVelDevice? = null

    /**
     * 弹出菜单
     */
    private val popupWindow: SpinnerPopupWindow? by lazy {
        // The value is resolved on first access. If the fragment has no context then, the lazy
        // value stays null for the fragment's lifetime and long presses show nothing.
        context?.let {
            SpinnerPopupWindow(
                it,
                menuItems,
                DeviceMenuListener(this, it)
            )
        }
    }

    /**
     * 菜单项数据
     */
    private val menuItems: List<SpinnerPopWindowData>? by lazy {
        // getString throws when the fragment is not attached to a context, so that case yields a
        // null list instead of a crash.
        try {
            listOf(
                SpinnerPopWindowData(
                    getString(R.string.edit_name),
                    null,
                    R.mipmap.icon_menu_edit
                ),
                SpinnerPopWindowData(
                    getString(R.string.delete),
                    R.color.delete,
                    R.mipmap.icon_menu_delete
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 蓝牙状态接收器
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR
                    )
                    if (state == BluetoothAdapter.STATE_OFF) {
                        // This runs in the view model's scope rather than the fragment's, so the
                        // disconnect continues even if the view is torn down right after Bluetooth
                        // goes off. Every other state, including turning on, is ignored here.
                        deviceManager.viewModelScope.launch { DisconnectAllTask(deviceManager).run() }
                    }
                }
            }
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, which the
     * Activity Result API requires. Only an OK result triggers reconnection.
     */
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            rescan()
        }
    }

    private var isProcessing = false

    override fun initViews() {
        // Paired with the unregister in onDestroyView. Without it, onBatteryTimeInfo receives no
        // events.
        EventBus.getDefault().register(this)

        // 配置标题栏
        binding?.titleBar?.leftBox?.visibility = View.GONE
        binding?.titleBar?.rootBox?.setBackgroundColor(Color.TRANSPARENT)

        // 注册蓝牙状态接收器
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // Unregistered in onDestroyView, which keeps the registration balanced with each view
        // creation and destruction.
        context?.registerReceiver(bluetoothStateReceiver, filter)

        // 初始化背景 WebView
        binding?.webView?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            background?.alpha = 0

            settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
            }

            // On Android 10 and later, the night bit of the current configuration decides the
            // theme. Older versions read a resource flag instead. The result picks which bundled
            // HTML page draws the background.
            val isLightTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this@HomeFragment.resources.configuration.uiMode and
                        android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
                        android.content.res.Configuration.UI_MODE_NIGHT_NO
            } else {
                this@HomeFragment.resources.getBoolean(R.bool.is_light_theme)
            }

            if (isLightTheme) {
                loadUrl("file:///android_asset/homebg.html")
            } else {
                loadUrl("file:///android_asset/homebgDark.html")
            }
        }

        // Tapping the add area opens the search screen to add a pump.
        binding?.container?.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }

        // 初始化适配器
        adapter = DeviceListAdapter(
            onDeviceClick = { device ->
                if (startingActivity) {
                    // startingActivity works as a tap guard. The first tap sets it and a coroutine
                    // clears it 500 ms later, so a quick double tap cannot open two control
                    // screens.
                    return@DeviceListAdapter
                }
                startingActivity = true
                // 查找设备信息
                val deviceInfo = DeviceCatalog.findDevice(device.name)
                val started = deviceInfo?.let { info ->
                    if (info.hasControlPage) {
                        // 启动设备控制页
                        context?.let { ctx ->
                            try {
                                // The control activity class is looked up by the name in the
                                // catalog entry. An unknown name lands in the catch and shows the
                                // error toast instead of crashing.
                                val intent = Intent(
                                    ctx,
                                    Class.forName("com.rentelio.veldavel.ui.activity.control.${info.controlActivity}")
                                ).apply {
                                    putExtra("deviceName", device.name)
                                    putExtra("deviceAlias", device.displayName)
                                    putExtra("deviceAddress", device.macAddress)
                                }
                                ctx.startActivity(intent)
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                                ToastUtils.showToast(getString(R.string.device_info_errortip))
                            }
                            // Returning Unit makes started non-null whenever a context was
                            // present, even if the class lookup failed.
                            Unit
                        }
                    } else {
                        var leftMac = ""
                        var rightMac = ""

                        // Candidates for the other side are devices that share this product name
                        // but have a different id.
                        val devices = deviceManager.getDeviceList().filter {
                            (it.name == device.name) && (it.id != device.id)
                        }
                        if (devices.isNotEmpty()) {
                            // 另一侧缺失时要从同名设备中补齐的方向
                            var targetDirection = DeviceDirection.UNKNOWN
                            // 找不到任何可配对的设备时不再补齐
                            var noPartner = false
                            // A device with a known side fixes its own address. The opposite side
                            // is filled in below from the candidates.
                            if (device.direction == DeviceDirection.RIGHT) {
                                targetDirection = DeviceDirection.LEFT
                                rightMac = device.macAddress
                            } else if (device.direction == DeviceDirection.LEFT) {
                                targetDirection = DeviceDirection.RIGHT
                                leftMac = device.macAddress
                            } else {
                                // For a device without a known side, a candidate marked LEFT or
                                // RIGHT decides the pairing. Otherwise createTime orders them, and
                                // the newer or equally old candidate goes on the right. Example:
                                // this device at 1000 and a candidate at 1200 give leftMac = this
                                // device and rightMac = the candidate.
                                val leftDevices = devices.filter { it.direction == DeviceDirection.LEFT }
                                if (leftDevices.isNotEmpty()) {
                                    leftDevices.first().let {
                                        leftMac = it.macAddress
                                        rightMac = device.macAddress
                                    }
                                } else {
                                    val rightDevices = devices.filter { it.direction == DeviceDirection.RIGHT }
                                    if (rightDevices.isNotEmpty()) {
                                        rightDevices.first().let {
                                            leftMac = device.macAddress
                                            rightMac = it.macAddress
                                        }
                                    } else {
                                        val newerDevices = devices.filter { it.createTime >= device.createTime }
                                        if (newerDevices.isNotEmpty()) {
                                            newerDevices.first().let {
                                                leftMac = device.macAddress
                                                rightMac = it.macAddress
                                            }
                                        } else {
                                            val olderDevices = devices.filter { it.createTime < device.createTime }
                                            if (olderDevices.isNotEmpty()) {
                                                olderDevices.first().let {
                                                    leftMac = it.macAddress
                                                    rightMac = device.macAddress
                                                }
                                            } else {
                                                leftMac = device.macAddress
                                                rightMac = ""
                                                // Records that no partner was found, so the fill
                                                // step below leaves rightMac empty.
                                                noPartner = true
                                            }
                                        }
                                    }
                                }
                            }
                            // Only a LEFT or RIGHT device can arrive here with a blank side,
                            // because the other branches set both addresses or set noPartner. A
                            // candidate on the wanted side is preferred, otherwise the first
                            // candidate is used. Example: this device is RIGHT with address A and
                            // the only candidate has no side and address B, so leftMac becomes B.
                            if ((leftMac.isNullOrBlank() || rightMac.isNullOrBlank()) && !noPartner) {
                                val direction = devices.filter { it.direction == targetDirection }
                                if (direction.isNotEmpty()) {
                                    if (targetDirection == DeviceDirection.LEFT) {
                                        leftMac = direction[0].macAddress
                                    } else {
                                        rightMac = direction[0].macAddress
                                    }
                                } else {
                                    if (targetDirection == DeviceDirection.LEFT) {
                                        leftMac = devices[0].macAddress
                                    } else {
                                        rightMac = devices[0].macAddress
                                    }
                                }
                            }
                        } else {
                            // With no same-name partner, only one side is set. RIGHT devices go
                            // right, every other direction goes left, and the opposite address
                            // stays empty.
                            if (device.direction == DeviceDirection.RIGHT) {
                                rightMac = device.macAddress
                            } else {
                                leftMac = device.macAddress
                            }
                        }

                        context?.let { ctx ->
                            try {
                                val intent = Intent(
                                    ctx,
                                    Class.forName("com.rentelio.veldavel.ui.activity.control.${info.controlActivity}")
                                ).apply {
                                    putExtra("deviceName", device.name)
                                    putExtra("deviceAddress", device.macAddress)
                                    putExtra("leftDeviceAddress", leftMac)
                                    putExtra("rightDeviceAddress", rightMac)
                                }
                                ctx.startActivity(intent)
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                                ToastUtils.showToast(getString(R.string.device_info_errortip))
                            }
                            Unit
                        }
                    }
                }
                if (started == null) {
                    // started is null when the name is not in DeviceCatalog or when there was no
                    // context.
                    ToastUtils.showToast(getString(R.string.device_info_errortip))
                }
                lifecycleScope.launch {
                    // The guard is cleared after 500 ms whether or not the launch succeeded.
                    delay(500)
                    startingActivity = false
                }
            },
            onDeviceLongClick = { _, device, view ->
                // 判断是否有足够空间显示菜单
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val availableHeight = ScreenInfo.height() - location[1] - view.height
                val menuHeight = DensityUtils.dpToPx(180f)

                val dropSpace = availableHeight - menuHeight
                selectedDevice = device

                popupWindow?.apply {
                    // The popup is 26 dp wider than the pressed view, and xoff shifts it left by
                    // half of that (13 dp) so it overhangs both edges equally. If the space below
                    // the view is smaller than the assumed 180 dp menu, the popup is moved above
                    // it. Example: screen height 2000 px, view top at 1700 px and height 200 px
                    // leave 100 px. At 3 px per dp the menu needs 540 px, dropSpace is -440 and
                    // the menu opens upward.
                    width = view.width + DensityUtils.dpToPx(26f)
                    val showToTop = dropSpace < 0
                    val xoff = -(DensityUtils.dpToPx(26f) * 0.5).toInt()
                    var yoff = -DensityUtils.dpToPx(10f)
                    if (showToTop) {
                        yoff = -view.height - DensityUtils.dpToPx(110f)
                    }
                    showAsDropDown(view, xoff, yoff)
                }
            }
        )

        // 初始化 RecyclerView
        val layoutManager = LinearLayoutManager(context)
        binding?.recyclerView?.apply {
            this.layoutManager = layoutManager
            adapter = this@HomeFragment.adapter
            // Add and remove animations run for 300 ms each.
            itemAnimator = DefaultItemAnimator().apply {
                addDuration = 300
                removeDuration = 300
            }
        }

        // The list shows the saved pumps as Room and the connection events update them.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops when the view is
            // destroyed. Each emission replaces the whole list and redraws every row.
            deviceManager.devicesState.collect { devices ->
                adapter.devices = devices
                adapter.notifyDataSetChanged()
            }
        }

        // 观察设备状态
        deviceManager.deviceStateLiveData.observe(viewLifecycleOwner, DeviceStateObserver(this))

        // Clears the tap guard 500 ms after the view is built, so taps are accepted again even if
        // the flag was still set.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(500)
            startingActivity = false
        }

        checkUpdate(true)
    }

    override fun onBluetoothPermissionsResult(permissions: Map<String, Boolean>) {
        // all on an empty map is true, so an empty result counts as granted.
        val allResultPermitted = permissions.all { it.value }
        if (allResultPermitted) {
            if (!DeviceViewModel.isBluetoothEnabled()) {
                // Once permissions are granted, the system enable prompt appears only if Bluetooth
                // is off.
                activity?.let { DeviceViewModel.requestEnableBluetooth(it) }
            }
        } else {
            context?.let {
                // The first button only closes the dialog. The second opens this app's system
                // details page so the user can grant the permission there.
                AlertDialogs.showTwoButtonDialog(
                    it,
                    getString(R.string.permission_required),
                    getString(R.string.bluetooth_permission_needed, getString(R.string.app_name)),
                    getString(R.string.ok3),
                    getString(R.string.to_setting),
                    { alert ->
                        alert.dismiss()
                        try {
                            context?.let { ctx ->
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri = Uri.fromParts("package", ctx.packageName, null)
                                intent.data = uri
                                startActivity(intent)
                            }
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                            // If no activity handles that settings action, a toast is shown
                            // instead of a crash.
                            showToast(getString(R.string.to_permission_settings_error))
                        }
                    },
                    null
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so devices added in the search screen appear when the user
        // returns.
        deviceManager.reloadDevices()
    }

    /**
     * Delivered on the main thread, so the model items and the view holder can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryTimeInfo(batteryTimeInfo: BatteryTimeInfo) {
        // 更新设备的电池和剩余时间信息
        val item = deviceManager.getDeviceList().firstOrNull {
            it.macAddress == batteryTimeInfo.macAddress
        }
        if (item != null) {
            item.time = batteryTimeInfo.timeMinutes
            // The remaining time is stored on every event, but the icon work is skipped when the
            // battery value has not changed.
            if (item.battery == batteryTimeInfo.battery) return

            item.battery = batteryTimeInfo.battery
            val power = DeviceCatalog.findDevice(item.name)
            // Devices with 4 battery levels use five icons. For example, a battery of 60 shows batteryIcon3
            // here, while other devices show batteryIcon2 for the same value, because 60 is below
            // 67. A value of 0 or less always selects the empty icon.
            val icon = if (power != null && power.batteryLevels == 4) {
                when {
                    batteryTimeInfo.battery > 75 -> power.batteryIcon4
                    batteryTimeInfo.battery > 50 -> power.batteryIcon3
                    batteryTimeInfo.battery > 25 -> power.batteryIcon2
                    batteryTimeInfo.battery > 0 -> power.batteryIcon1
                    else -> power.batteryIcon0
                }
            } else {
                when {
                    // When the device is not in DeviceCatalog, the built-in three-level icons are
                    // used. Example: battery 50 is below 67 but at least 34, giving batteryIcon2
                    // or power_3_2.
                    batteryTimeInfo.battery >= 67 -> power?.batteryIcon3 ?: R.mipmap.power_3_3
                    batteryTimeInfo.battery >= 34 -> power?.batteryIcon2 ?: R.mipmap.power_3_2
                    batteryTimeInfo.battery > 0 -> power?.batteryIcon1 ?: R.mipmap.power_3_1
                    else -> power?.batteryIcon0 ?: R.mipmap.power0_r
                }
            }
            // The position in deviceManager's list is used as the adapter position. Only a row
            // that is currently bound gets its icon updated; other rows are not redrawn here.
            val index = deviceManager.getDeviceList().indexOfFirst { it.macAddress == batteryTimeInfo.macAddress }
            val holder = adapter.recyclerView?.findViewHolderForAdapterPosition(index)
            if (holder is DeviceListAdapter.DeviceViewHolder) {
                val powerIcon = holder.powerIcon
                if (powerIcon != null) {
                    if (powerIcon.visibility != View.VISIBLE) {
                        powerIcon.visibility = View.VISIBLE
                    }
                    TextFormatUtils.setImageIfChanged(powerIcon, icon)
                }
            }
        }
    }

    /** Connects the saved pumps again once Bluetooth is on. */
    private fun rescan() {
        // Each saved device is asked to connect by its address.
        deviceManager.getDeviceList().forEach { deviceManager.connectInBackground(it.macAddress, false) }
    }

    /** Asks the system to turn Bluetooth on; [rescan] follows when the user agrees. */
    fun enableBluetooth() = deviceManager.enableBluetooth(enableBluetoothLauncher)

    override fun onDestroyView() {
        super.onDestroyView()
        // 注销广播接收器
        context?.unregisterReceiver(bluetoothStateReceiver)

        // Unregistering here stops this fragment from receiving battery events once its view is
        // gone.
        EventBus.getDefault().unregister(this)
    }
}
