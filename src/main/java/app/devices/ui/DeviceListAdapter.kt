/*
 * Binds a list of devices into cards inflated from ItemHomeBinding. Each card's background, logo,
 * text colour and battery icon come from the catalog profile matched by device name and from the
 * device status. Each view holder sends taps to a ClickHandler and long presses to
 * DeviceLongClickListener, which looks up the device at the holder's current position. The devices
 * list is a plain var that is read on every bind, so whoever replaces it must notify the adapter.
 */
package app.devices.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemHomeBinding
import app.base.ClickHandler
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import devices.DeviceCatalog

/**
 * 设备列表 Adapter
 *
 * 按设备类型与连接状态区分卡片背景与图标资源
 */
class DeviceListAdapter(
    val onDeviceClick: (VeldaVelDevice) -> Unit,
    val onDeviceLongClick: (Int, VeldaVelDevice, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed directly by onBindViewHolder and the long-click listener, so every bound position
     * must be within its size.
     */
    var devices: List<VeldaVelDevice> = emptyList()
    /**
     * Set in onAttachedToRecyclerView; null until the adapter is attached.
     */
    var recyclerView: RecyclerView? = null

    companion object {
        private const val TYPE_DEVICE = 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == devices.size) 1 else TYPE_DEVICE
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Every view type inflates the same card; the parent supplies layout params, but attachToRoot
     * is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemHomeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DeviceViewHolder(binding)
    }

    /**
     * Holders are recycled, so each bind first resets the name and hides all three status rows,
     * then the status branch shows one of them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = devices[position]
        val h = holder as DeviceViewHolder
        val b = h.binding

        // 默认显示
        b.clDevice.visibility = View.VISIBLE
        b.tvName.text = device.displayName
        // INVISIBLE rather than GONE keeps each row's space in the card.
        b.llConnect.visibility = View.INVISIBLE
        b.llOffline.visibility = View.INVISIBLE
        b.llConnecting.visibility = View.INVISIBLE

        // 按设备类型选取背景、图标；未匹配到已知型号时使用默认资源
        val profile = DeviceCatalog.findDevice(device.name)
        var backgroundRes = profile?.homeBackgroundId ?: R.drawable.item_home_bg_def
        var iconRes = profile?.homeIconId ?: R.mipmap.icon_item_home_dev_def

        // Any other status takes the empty branch, so the name colour, arrow tint and power icon
        // stay as the holder's previous bind left them.
        when (device.status) {
            DeviceStatus.OFFLINE -> {
                b.llOffline.visibility = View.VISIBLE
                b.ivPower.visibility = View.INVISIBLE
                val color = b.root.context.getColor(R.color.home_list_text)
                b.tvName.setTextColor(color)
                b.ivArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            DeviceStatus.CONNECTED -> {
                b.llConnect.visibility = View.VISIBLE
                if (device.status == DeviceStatus.CONNECTED) {
                    // A negative battery leaves the power icon untouched in this branch.
                    if (device.battery >= 0) {
                        b.ivPower.visibility = View.VISIBLE
                        b.ivPower.setImageResource(
                            // batteryStyle 为 4 的型号使用五档电量图标
                            if (profile != null && profile.batteryLevels == 4) {
                                // Five icons with strict thresholds: battery 80 gives
                                // batteryIcon4, 60 gives batteryIcon3, 26 gives batteryIcon2, 1
                                // gives batteryIcon1 and 0 gives batteryIcon0.
                                when {
                                    device.battery > 75 -> profile.batteryIcon4
                                    device.battery > 50 -> profile.batteryIcon3
                                    device.battery > 25 -> profile.batteryIcon2
                                    device.battery > 0 -> profile.batteryIcon1
                                    else -> profile.batteryIcon0
                                }
                            } else {
                                // Four icons with inclusive thresholds: 67 gives icon3, 34 gives
                                // icon2, 20 gives icon1 and 0 gives icon0; without a profile, the
                                // power_3_* and power0 mipmaps are used.
                                when {
                                    device.battery >= 67 -> profile?.batteryIcon3 ?: R.mipmap.power_3_3
                                    device.battery >= 34 -> profile?.batteryIcon2 ?: R.mipmap.power_3_2
                                    device.battery <= 0 -> profile?.batteryIcon0 ?: R.mipmap.power0
                                    else -> profile?.batteryIcon1 ?: R.mipmap.power_3_1
                                }
                            }
                        )
                    }
                } else {
                    b.ivPower.visibility = View.INVISIBLE
                }
                backgroundRes = profile?.homeBackgroundId ?: backgroundRes
                // A connected card uses the profile's connected icon; without a profile, it keeps
                // the default icon chosen above.
                iconRes = profile?.homeConnectedIconId ?: iconRes
                // A fixed grey is parsed on each bind, whereas the offline and connecting states
                // read the home_list_text colour resource.
                b.tvName.setTextColor(Color.parseColor("#555555"))
                b.ivArrow.setColorFilter(Color.parseColor("#555555"), PorterDuff.Mode.SRC_IN)
            }

            DeviceStatus.CONNECTING -> {
                b.llConnecting.visibility = View.VISIBLE
                b.ivPower.visibility = View.INVISIBLE
                val color = b.root.context.getColor(R.color.home_list_text)
                b.tvName.setTextColor(color)
                b.ivArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            else -> {}
        }

        // Applied after the status branch so that the connected state's override of iconRes takes
        // effect.
        b.clMain.setBackgroundResource(backgroundRes)
        b.ivLogo.setImageResource(iconRes)
    }

    /**
     * 设备 ViewHolder
     */
    inner class DeviceViewHolder(
        val binding: ItemHomeBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        val powerIcon: ImageView = binding.ivPower

        /**
         * Listeners are attached once per holder when it is created, not on each bind; both get
         * the holder and the adapter.
         */
        init {
            binding.clDevice.setOnClickListener(ClickHandler(3, this, this@DeviceListAdapter))
            binding.clDevice.setOnLongClickListener(DeviceLongClickListener(this, this@DeviceListAdapter))
        }
    }
}
