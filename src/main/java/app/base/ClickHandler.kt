package app.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.devices.ui.DeviceListAdapter
import app.ui.SpinnerPopupWindow

/**
 * A row click in a list, dispatched on [kind]: 3 = a pump of the home list ([owner], a
 * DeviceListAdapter) goes to its onDeviceClick; 5 = a row of a SpinnerPopupWindow ([owner]) reports
 * its position and title to the popup's listener and closes the popup.
 */
class ClickHandler(
    private val kind: Int,
    private val holder: RecyclerView.ViewHolder,
    private val owner: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        when (kind) {
            3 -> {
                val adapter = owner as DeviceListAdapter
                adapter.onDeviceClick(adapter.devices[position])
            }
            5 -> {
                val popup = owner as SpinnerPopupWindow
                popup.items?.getOrNull(position)?.let { popup.listener.onItemSelected(position, it.title) }
                popup.dismiss()
            }
        }
    }
}
