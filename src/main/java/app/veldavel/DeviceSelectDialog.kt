package app.veldavel

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.VeldaVelDevice
import search.DeviceSelectAdapter

/** Picks the partner pump on a control screen. */
object DeviceSelectDialog {
    /**
     * Lists [devices] (saved pumps of the screen's model); a tap closes the dialog and hands the
     * pump's name and address to [onSelect]. The add button closes it and runs [onAdd] (the search
     * screen, to add another pump).
     */
    fun showDeviceSelectDialog(
        context: Context,
        devices: List<VeldaVelDevice>,
        onAdd: () -> Unit,
        onSelect: (String, String) -> Unit
    ): AlertDialog {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.device_select_title)
            .setView(list)
            .setPositiveButton(R.string.add_device, null)
            .setNegativeButton(R.string.cancel2, null)
            .create()
        val adapter = DeviceSelectAdapter { device, position ->
            (list.adapter as DeviceSelectAdapter).selectedPosition = position
            list.adapter?.notifyItemChanged(position)
            dialog.dismiss()
            // Runs after dismiss, so onSelect may open another dialog or screen.
            onSelect(device.displayName, device.macAddress)
        }
        adapter.devices = devices
        list.adapter = adapter
        dialog.show()
        // Set after show, replacing the default handler. The dialog is closed before onAdd runs,
        // and Cancel keeps its default dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            onAdd()
        }
        return dialog
    }
}
