/*
 * A RecyclerView adapter for an editable, reorderable list of custom steps, each shown as a
 * duration, a mode title and a gear level. Drag gestures reorder or remove entries in the shared
 * items list through the ItemMoveListener methods. Taps are handled by an ItemClickListener
 * attached to each row view, which passes the tapped step and its position to one of the three
 * constructor callbacks. The caller then writes the chosen value back with refreshListByGear or
 * refreshListBySeconds, which change the step in place and redraw its row.
 */
package app.steps

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.custom.CustomStepsFragment.CustomSteps
import app.ui.binding.ItemCustomBinding
import com.rentelio.veldavel.R
import java.util.Collections

/**
 * Adapter for the editable list of custom steps.
 */
class CustomStepsAdapter(
    val context: Context?,
    val onTimeClick: (CustomSteps, Int) -> Unit,
    val onModeClick: (CustomSteps, Int) -> Unit,
    val onGearClick: (CustomSteps, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveListener {
    /**
     * Public because ItemClickListener removes entries directly; every change to this list must be
     * followed by a matching notify call, or the rows shown drift from the data.
     */
    val items = ArrayList<CustomSteps>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemViewHolder
        val item = items[position]

        context?.let {
            // Splits the seconds into minutes and remainder, e.g. 125 gives 2 and 5; only min is
            // narrowed to Int.
            val min = item.time / 60
            val sec = item.time % 60
            holder.binding.tvTime.text = it.getString(R.string.min_sec, min.toInt(), sec)
        }

        val context = this.context
        var title: String = item.funTitle
        // A resource id of 0 means no resource, and a missing resource keeps the stored funTitle,
        // so the row always gets some title.
        if (context != null && item.funTitleResId != 0) {
            try {
                val string = context.getString(item.funTitleResId)
                title = string
            } catch (e: Resources.NotFoundException) {
                // ignore
            }
        }
        holder.binding.tvFun.text = title

        val string = item.gear.toString()
        holder.binding.tvGear.text = string
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            ItemCustomBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false))
    }

    override fun onItemDismiss(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps move the item one slot at a time, e.g. 1 to 3 swaps (1,2) then (2,3), and
        // the items in between shift up by one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Moving up mirrors this: 3 to 1 swaps (3,2) then (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // A single move notice matches the net change made by the swaps.
        notifyItemMoved(fromPosition, toPosition)
    }

    fun getSteps(): List<CustomSteps> {
        // Returns a new list, so later edits to the adapter's list don't change it; the step
        // objects themselves are shared.
        return items.toMutableList()
    }

    /** The step at [position], or null when there is none. */
    fun getItem(position: Int): CustomSteps? = items.getOrNull(position)

    /** Appends [step] as the last row. */
    fun addData(step: CustomSteps) {
        items.add(step)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Sets the level of the step at [position] from the level sheet's row [index]: the sheet lists
     * the model's levels, which run from 1 up.
     */
    fun refreshListByGear(index: Int, position: Int) {
        // Sheet row 0 becomes gear 1.
        items[position].gear = index + 1
        notifyItemChanged(position)
    }

    /** Sets the duration of the step at [position], in seconds. */
    fun refreshListBySeconds(seconds: Long, position: Int) {
        items[position].time = seconds
        notifyItemChanged(position)
    }

    /**
     * ItemTouch 拖动效果
     */
    inner class ItemViewHolder(val binding: ItemCustomBinding) :
        RecyclerView.ViewHolder(binding.root), DragStateListener {

        init {
            // Each view gets its own listener bound to this holder, so the row's position is
            // looked up on each tap and not fixed when the row is bound.
            binding.ivDel.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 0))
            binding.tvTime.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 1))
            binding.ivTimeArrow.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 2))
            binding.tvFun.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 3))
            binding.ivFunArrow.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 4))
            binding.tvGear.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 5))
            binding.ivGearArrow.setOnClickListener(ItemClickListener(this, this@CustomStepsAdapter, 6))
        }

        override fun onItemSelected() {
            // Dims and activates the row while it is being dragged; onItemClear restores both.
            itemView.alpha = 0.7f
            itemView.isActivated = true
        }

        override fun onItemClear() {
            itemView.alpha = 1f
            itemView.isActivated = false
        }
    }
}
