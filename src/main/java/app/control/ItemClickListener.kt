/*
 * Keeps the position and item captured at bind time and forwards taps to the ControlItemAdapter
 * callbacks, ignoring taps while the position is NO_POSITION.
 */
package app.control

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// mode 为 0 时触发选中回调，其余触发编辑回调
class ItemClickListener(
    private val mode: Int,
    private val position: Int,
    private val adapter: ControlItemAdapter,
    private val item: ControlItem
): View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Checks the adapter's current selectedPosition, so tapping the row that is
                // already selected calls nothing.
                if (adapter.selectedPosition != position && position != RecyclerView.NO_POSITION) {
                    adapter.selectCallback(item, position)
                }
            }
            else -> {
                if (position != RecyclerView.NO_POSITION) {
                    adapter.editCallback(item, position)
                }
            }
        }
    }
}
