/*
 * Shows a list of ControlItem entries in a RecyclerView and tracks one selected position, whose
 * row shows the item's selectedIcon. While attached, the adapter keeps its RecyclerView so that
 * updateSelection, clearSelection and updateTitle can repaint visible rows directly. Rows that are
 * off screen take their state from selectedPosition when they are next bound. Each row gets two
 * GearItemClickListener instances, which route taps to onItemClick or onIconClick. DiffUtil
 * matches items by cmd.
 */
package app.control

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FrameImageAltBinding
import util.DensityUtils
import util.ScreenInfo

class GearAdapter(
    val itemTextSize: Float,
    val onItemClick: (ControlItem, Int) -> Unit,
    val onIconClick: (ControlItem, Int) -> Unit
) : ListAdapter<ControlItem, GearAdapter.ItemViewHolder>(DIFF_CALLBACK) {
    /**
     * -1 means nothing is selected, and onBindViewHolder compares each row's position against this
     * value.
     */
    var selectedPosition = -1
    /**
     * This is non-null only between attach and detach, so every direct repaint is skipped while it
     * is null.
     */
    var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun updateTitle(title: String) {
        // Only the last entry is renamed, and only if it is a custom item; last() throws on an
        // empty list, so call this after a list has been submitted.
        if (currentList.last().customItem) {
            currentList.last().title = title
            recyclerView?.let { rv ->
                (rv.findViewHolderForAdapterPosition(currentList.lastIndex) as? ItemViewHolder)?.title?.text = title
            }
        }
    }

    inner class ItemViewHolder(val binding: FrameImageAltBinding) : RecyclerView.ViewHolder(binding.rootView) {
        val icon: ImageView = binding.iconRight
        val title: TextView = binding.titleText
    }

    fun updateSelection(position: Int) {
        // Out-of-range positions and repeat selections return at once; for example, with 4 items
        // both 4 and -1 are ignored.
        if (position == selectedPosition || position !in 0..<itemCount) return

        val previousPosition = selectedPosition
        selectedPosition = position

        // Only rows that are currently laid out are repainted, and rows off screen read
        // selectedPosition on their next bind.
        recyclerView?.let { rv ->
            rv.findViewHolderForAdapterPosition(position)?.let { holder ->
                (holder as? ItemViewHolder)?.icon?.setImageResource(
                    getItem(position).selectedIcon ?: getItem(position).icon
                )
            }
            // The previous row always goes back to its plain icon, never its selectedIcon.
            if (previousPosition != -1) {
                rv.findViewHolderForAdapterPosition(previousPosition)?.let { holder ->
                    (holder as? ItemViewHolder)?.icon?.setImageResource(
                        getItem(previousPosition).icon
                    )
                }
            }
        }
    }

    fun clearSelection() {
        // While detached this does nothing, so selectedPosition keeps its value.
        recyclerView?.let { rv ->
            if (selectedPosition != -1) {
                rv.findViewHolderForAdapterPosition(selectedPosition)?.let { holder ->
                    (holder as? ItemViewHolder)?.icon?.setImageResource(getItem(selectedPosition).icon)
                }
                selectedPosition = -1
            }
        }
    }

    /**
     * 将选中项同步为当前列表中的第一个自定义项。
     */
    fun syncSelection() {
        val selectedIndex = currentList.indexOfFirst { it.customItem }
        // For example, items [plain, custom, custom] give index 1; if index 1 is already selected,
        // or no custom item exists, the selection stays as it is.
        if (selectedIndex == -1 || selectedIndex == selectedPosition) {
            return
        }
        updateSelection(selectedIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding =
            FrameImageAltBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        with(getItem(position)) {
            // selectedIcon replaces icon only when this row is selected and selectedIcon is
            // non-null.
            holder.icon.setImageResource(
                if (holder.bindingAdapterPosition == selectedPosition && selectedIcon != null)
                    selectedIcon else icon
            )

            val binding = holder.binding
            binding.titleText.textSize = itemTextSize
            binding.titleText.text = title
            binding.iconLeft.isVisible = customItem

            // The (adapter, position, item) argument order builds a mode-0 listener, which calls
            // onItemClick, and the position is captured at bind time.
            binding.frameLayout.setOnClickListener(
                GearItemClickListener(this@GearAdapter, holder.bindingAdapterPosition, this@with)
            )
            // shrink the item on small screens
            if (ScreenInfo.width() > 480 && ScreenInfo.width() <= 720 && ScreenInfo.height() <= 1280) {
                // For example, a 720x1280 screen matches and gets an 84dp row with a 44dp right
                // icon, while 1080x1920 keeps the layout's sizes.
                binding.container.layoutParams.height =
                    DensityUtils.dpToPx(84f)
                val size = DensityUtils.dpToPx(44f)
                binding.iconRight.layoutParams.apply {
                    width = size
                    height = size
                }
            }
            // The (position, adapter, item) argument order selects mode 1, so taps on the left
            // icon call onIconClick.
            binding.iconLeft.setOnClickListener(GearItemClickListener(holder.bindingAdapterPosition, this@GearAdapter, this))
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ControlItem>() {
            // Rows count as the same item when cmd matches, and their contents are compared with
            // ControlItem's equals to decide whether to rebind.
            override fun areItemsTheSame(oldItem: ControlItem, newItem: ControlItem) =
                oldItem.cmd == newItem.cmd

            override fun areContentsTheSame(oldItem: ControlItem, newItem: ControlItem) =
                oldItem == newItem
        }
    }
}
