/*
 * Lets the user reorder a RecyclerView by long-press dragging up or down, with swiping turned off.
 * Each accepted move goes to the ItemMoveListener as a from and to position. View holders that
 * implement DragStateListener are told when a drag starts and when it ends.
 */
package app.steps

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class StepsTouchCallback(
    private val adapter: ItemMoveListener
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true
    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        rv: RecyclerView,
        src: RecyclerView.ViewHolder,
        tgt: RecyclerView.ViewHolder
    ): Boolean {
        // Refusing moves across view types keeps a dragged item among items of its own kind, and
        // returning false leaves the adapter unchanged.
        if (src.itemViewType != tgt.itemViewType) return false
        val from = src.bindingAdapterPosition
        val to = tgt.bindingAdapterPosition
        adapter.onItemMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The swipe flags are 0, so a user swipe does not reach this.
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        // Only a non-idle state, such as a drag starting, reaches onItemSelected; the end of a
        // drag is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (holder as? DragStateListener)?.onItemSelected()
        }
        super.onSelectedChanged(holder, actionState)
    }

    /**
     * Called once the drag is released, so onItemClear runs after every onItemSelected.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? DragStateListener)?.onItemClear()
    }
}
