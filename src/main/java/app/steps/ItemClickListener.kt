package app.steps

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemClickListener(
    val holder: CustomStepsAdapter.ItemViewHolder,
    val adapter: CustomStepsAdapter,
    /**
     * 0: ivDel
     * 1: tvTime
     * 2: ivTimeArrow
     *
     * 3: tvFun
     * 4: ivFunArrow
     *
     * 5: tvGear
     * 6: ivGearArrow
     */
    val action: Int
) : View.OnClickListener {

    /**
     * The position is read at click time rather than bind time, so it follows moves and removals;
     * a row that is being removed has none, and its taps do nothing. Actions pair up as 1/2, 3/4
     * and 5/other.
     */
    override fun onClick(v: View?) {
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        when (action) {
            0 -> {
                // ivDel: remove the item
                val position = holder.bindingAdapterPosition
                // Removing the item shifts later positions down by one.
                adapter.items.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Rebinds the items after the removed one; for 5 items removing position 1
                // refreshes 3 items from position 1.
                adapter.notifyItemRangeChanged(position, adapter.items.size - position)
            }
            1 -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onTimeClick(item, position)
            }
            2 -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onTimeClick(item, position)
            }
            3 -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onModeClick(item, position)
            }
            4 -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onModeClick(item, position)
            }
            5 -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onGearClick(item, position)
            }
            else -> {
                val position = holder.bindingAdapterPosition
                val item = adapter.items[position]
                adapter.onGearClick(item, position)
            }
        }
    }
}
