/*
 * Handles a long press on a device card. It reads the holder's current position and passes that
 * index, the device and the card view to onDeviceLongClick, consuming the event.
 */
package app.devices.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 设备项长按回调
 */
internal class DeviceLongClickListener(
    private val holder: DeviceListAdapter.DeviceViewHolder,
    private val adapter: DeviceListAdapter
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val position = holder.bindingAdapterPosition
        // Returning false leaves the event unconsumed when the holder has no position.
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        adapter.onDeviceLongClick(position, adapter.devices[position], holder.binding.clDevice)
        return true
    }
}
