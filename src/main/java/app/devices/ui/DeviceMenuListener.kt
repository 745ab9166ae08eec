/*
 * Reacts to picks in the device popup menu. Index 0 opens an input dialog to rename the fragment's
 * selectedDevice, and index 1 opens a delete confirmation. startingActivity is set to true first,
 * and both cancel actions reset it to false.
 */
package app.devices.ui

import android.content.Context
import app.ui.SpinnerPopupWindow
import app.veldavel.AlertDialogs
import com.rentelio.veldavel.R

/**
 * 设备项操作菜单
 */
internal class DeviceMenuListener(
    private val fragment: HomeFragment,
    private val context: Context
) : SpinnerPopupWindow.OnItemSelectListener {
    override fun onItemSelected(position: Int, title: String) {
        // Set before the when, so a position other than 0 or 1 also leaves the flag true.
        fragment.startingActivity = true
        when (position) {
            0 -> {
                val title = fragment.getString(R.string.edit_name_tit)
                val input = fragment.getString(R.string.edit_name_input)
                // The current displayName pre-fills the input; it is null when no device is
                // selected.
                val text = fragment.selectedDevice?.displayName
                val empty = fragment.getString(R.string.edit_name_input_empty)
                AlertDialogs.showInputDialog(
                    context,
                    title,
                    input,
                    text,
                    null,
                    null,
                    empty,
                    DeviceRenameConfirmAction(fragment),
                    DeviceRenameCancelAction(fragment)
                )
            }
            1 -> {
                val delete = fragment.getString(R.string.delete_tip)
                AlertDialogs.showDeleteDialog(
                    context,
                    delete,
                    true,
                    DeviceDeleteConfirmAction(fragment),
                    DeviceDeleteCancelAction(fragment)
                )
            }
        }
    }
}
