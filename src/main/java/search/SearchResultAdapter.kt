/*
 * Backs a RecyclerView of found devices kept in a CopyOnWriteArrayList that callers fill directly
 * through devices. The update methods change a device's status in place and notify only its row.
 * Each row shows at most one status view and a background picked by its place in the list, and a
 * tap passes the device and its bound position to onItemClick.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceStatus
import app.ui.binding.ItemSearchBinding
import java.util.concurrent.CopyOnWriteArrayList

class SearchResultAdapter(val onItemClick: (VeldaVelDevice, Int) -> Unit) : RecyclerView.Adapter<SearchResultAdapter.DeviceViewHolder>() {

    val devices = CopyOnWriteArrayList<VeldaVelDevice>()

    fun removeDisconnectedDevices(): List<VeldaVelDevice> {
        // Pairs each device with its index and keeps the indices whose status is not CONNECTED;
        // for example, statuses [CONNECTED, OFFLINE, CONNECTING] give [1, 2], which are removed as
        // 2 and then 1.
        val toRemove = devices.mapIndexed { index, device -> index to device}
            .filter { it.second.status != DeviceStatus.CONNECTED }
            .map { it.first }
        // Remove from the end so the remaining indices stay valid
        toRemove.asReversed().forEach {
            devices.removeAt(it)
            notifyItemRemoved(it)
        }
        // Returns a copy of the remaining devices, so later changes to the list do not reach the
        // caller.
        return devices.toList()
    }

    fun findByAddress(address: String): VeldaVelDevice? {
        return devices.find { it.macAddress == address }
    }

    fun updateStatus(targetDevice: VeldaVelDevice, status: DeviceStatus) {
        targetDevice.status = status
        // indexOf compares with equals; a device that is not in the list still gets its new
        // status, but no row is refreshed.
        val index = devices.indexOf(targetDevice)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    fun updateStatusByAddress(address: String, status: DeviceStatus) {
        // A blank address returns early, and an address that matches no device changes nothing.
        if (address.isBlank()) return

        val device = devices.find { it.macAddress == address } ?: return
        device.status = status
        val index = devices.indexOf(device)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int = devices.size

    inner class DeviceViewHolder(
        val binding: ItemSearchBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        val binding = holder.binding

        binding.iconRight.setImageResource(device.icon)
        binding.subtitleText.text = device.alias
        /**
         * All three status views are hidden first because view holders are reused; any status
         * other than the three listed leaves them all hidden.
         */
        binding.progressBar.visibility = View.GONE
        binding.titleText.visibility = View.GONE
        binding.iconLeft.visibility = View.GONE

        when (device.status) {
            DeviceStatus.OFFLINE -> binding.titleText.visibility = View.VISIBLE
            DeviceStatus.CONNECTED -> binding.iconLeft.visibility = View.VISIBLE
            DeviceStatus.CONNECTING -> binding.progressBar.visibility = View.VISIBLE
            else -> {}
        }

        /**
         * A lone item gets item_search_bg; otherwise, with three items, positions 0, 1 and 2 get
         * the top, middle and bottom drawables.
         */
        val bgResource = when {
            itemCount == 1 -> R.drawable.item_search_bg
            position == 0 -> R.drawable.item_search_top_bg
            position == itemCount - 1 -> R.drawable.item_search_bottom_bg
            else -> R.drawable.item_search_middle_bg
        }
        binding.actionLayout.setBackgroundResource(bgResource)

        /**
         * The divider is hidden under the last row, and this also covers the single-item case.
         */
        binding.divider.visibility =
            if (itemCount == 1 ||
                position == itemCount - 1
            ) View.GONE else View.VISIBLE

        binding.actionLayout.setOnClickListener {
            onItemClick(device, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        val binding = ItemSearchBinding.bind(view)
        return DeviceViewHolder(binding)
    }
}
