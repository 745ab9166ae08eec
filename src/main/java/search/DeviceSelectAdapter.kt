/*
 * Shows devices as rows of alias plus a check icon. The icon is visible only on selectedPosition,
 * and the default -1 marks no row. Assigning devices or selectedPosition triggers no notify call,
 * so callers must notify the adapter themselves.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.IconRowBinding
import com.rentelio.veldavel.data.model.VeldaVelDevice

/**
 * 设备选择适配器
 */
class DeviceSelectAdapter(
    val onItemClick: (VeldaVelDevice, Int) -> Unit
) : RecyclerView.Adapter<DeviceSelectAdapter.DeviceSelectViewHolder>() {

    var devices: List<VeldaVelDevice> = emptyList()
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceSelectViewHolder {
        val binding = IconRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DeviceSelectViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DeviceSelectViewHolder, position: Int) {
        val device = devices[position]
        holder.binding.apply {
            label.text = device.alias
            icon.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE

            // The lambda captures the device and position from this bind. A tap reports them as
            // they were at the row's last bind.
            buttonLayout.setOnClickListener {
                onItemClick(device, position)
            }
        }
    }

    override fun getItemCount(): Int = devices.size

    inner class DeviceSelectViewHolder(val binding: IconRowBinding) :
        RecyclerView.ViewHolder(binding.rootView)
}
