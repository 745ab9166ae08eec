/*
 * Shows ControlItem rows in a RecyclerView, inflating item_control_amt and building each
 * FrameImageBinding by hand. The single selection lives in selectedPosition. setSelectedPosition
 * repaints the old and new rows directly through the attached RecyclerView instead of notifying
 * the adapter. onBindViewHolder applies the same selection state to any row bound later. Taps go
 * through ItemClickListener to selectCallback or editCallback, and list updates are diffed by each
 * item's cmd.
 */
package app.control

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.FrameImageBinding
import com.rentelio.veldavel.R
import util.DensityUtils
import util.ScreenInfo

class ControlItemAdapter(
    val selectCallback: (ControlItem, Int) -> Unit,
    val editCallback: (ControlItem, Int) -> Unit
): ListAdapter<ControlItem, RecyclerView.ViewHolder>(DiffCallback()) {
    /**
     * The binding's iconRight is the iv_icon view and iconLeft is iv_edit, so icon here is the
     * main image, not the edit button.
     */
    inner class ItemViewHolder(val binding: FrameImageBinding) :
        RecyclerView.ViewHolder(binding.rootLayout) {
        val icon: ImageView = binding.iconRight
        val title: TextView = binding.titleText
    }

    /**
     * A value of -1 means nothing is selected. ItemClickListener reads it to ignore taps on the
     * row that is already selected.
     */
    internal var selectedPosition: Int = -1
    /**
     * Non-null only between attach and detach. While it is null, setSelectedPosition still updates
     * the index but repaints nothing.
     */
    internal var recyclerView: RecyclerView? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_control_amt, parent, false)
        val rootLayout = view as ConstraintLayout
        // 记录当前查找的控件 ID，找不到时用于报错
        var missingId = R.id.fl_main
        val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.fl_main)
        if (frameLayout != null) {
            missingId = R.id.iv_edit
            val iconLeft = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_edit)
            if (iconLeft != null) {
                missingId = R.id.iv_icon
                val iconRight = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_icon)
                if (iconRight != null) {
                    missingId = R.id.tv_title
                    val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                    if (titleText != null) {
                        // Reached only when all four lookups succeed. rootLayout fills the first
                        // two constructor arguments.
                        val binding = FrameImageBinding(rootLayout, rootLayout, frameLayout, iconLeft, iconRight, titleText)
                        return ItemViewHolder(binding)
                    }
                }
            }
        }
        // When a lookup fails, missingId holds the first ID that was not found; for example, it
        // holds tv_title when the other three views exist.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    // 更新选中位置
    fun setSelectedPosition(position: Int) {
        // Drops a repeat of the current selection and any index outside 0 until itemCount; for
        // example, 5 is rejected when there are 5 items.
        if (position == selectedPosition || position !in 0 until itemCount || position == selectedPosition) return

        val oldPosition = selectedPosition
        selectedPosition = position

        // Rows not currently laid out give null from findViewHolderForAdapterPosition, so they
        // pick up their state from onBindViewHolder when they are next bound.
        recyclerView?.let { rv ->
            val newHolder = rv.findViewHolderForAdapterPosition(position) as? ItemViewHolder
            newHolder?.let {
                // Falls back to the normal icon when the item has no selectedIcon.
                val selectedIcon = getItem(position).selectedIcon ?: getItem(position).icon
                it.icon.setImageResource(selectedIcon)
                it.icon.isSelected = true
                it.title.setTextColor(Color.parseColor("#EF8686"))
            }

            // 更新旧选中项（如果有有效旧位置）
            if (oldPosition != -1) {
                val oldHolder = rv.findViewHolderForAdapterPosition(oldPosition) as? ItemViewHolder
                oldHolder?.let {
                    val originalIcon = getItem(oldPosition).icon
                    it.icon.setImageResource(originalIcon)
                    it.icon.isSelected = false
                    it.title.setTextColor(Color.parseColor("#565656"))
                }
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns ItemViewHolder, so this cast holds.
        val holder = holder as ItemViewHolder
        val item = getItem(position)
        // pos drives the selection check below and is captured by both click listeners.
        val pos = holder.bindingAdapterPosition

        val binding = holder.binding

        // 按屏幕尺寸调整图标与布局大小
        if (ScreenInfo.width() > 720 && ScreenInfo.height() < 2000) {
            // Both conditions must hold here; for example, 1080x1920 gets 54 dp icons, 12 dp
            // padding, a 90 dp container and a 5 dp title margin. A 720x1280 screen fails both
            // tests and gets 44, 10, 86 and 3 dp in the last branch.
            binding.iconRight.layoutParams.let {
                it.width = DensityUtils.dpToPx(54.0F)
                it.height = DensityUtils.dpToPx(54.0F)
            }

            val padding = DensityUtils.dpToPx(12.0F)
            binding.iconRight.setPadding(
                padding,
                padding,
                padding,
                padding,
            )

            binding.container.layoutParams.height = DensityUtils.dpToPx(90.0F)

            // The title's layout params must be LinearLayoutCompat.LayoutParams, or this cast
            // throws ClassCastException.
            binding.titleText.layoutParams.let {
                (it as LinearLayoutCompat.LayoutParams).topMargin = DensityUtils.dpToPx(5.0F)
            }
        } else if (ScreenInfo.width() > 720 || ScreenInfo.height() > 1280) {

        } else {
            binding.iconRight.layoutParams.let {
                it.width = DensityUtils.dpToPx(44.0F)
                it.height = DensityUtils.dpToPx(44.0F)
            }

            val padding = DensityUtils.dpToPx(10.0F)
            binding.iconRight.setPadding(
                padding,
                padding,
                padding,
                padding,
            )

            binding.container.layoutParams.height = DensityUtils.dpToPx(86.0F)

            binding.titleText.layoutParams.let {
                (it as LinearLayoutCompat.LayoutParams).topMargin = DensityUtils.dpToPx(3.0F)
            }
        }

        // 设置主图标（选中时selectedIcon优先）
        val iconRes = if (pos == selectedPosition) {
            item.selectedIcon ?: item.icon
        } else {
            item.icon
        }

        holder.icon.setImageResource(iconRes)
        holder.icon.isSelected = pos == selectedPosition

        // 标题颜色处理
        val titleColor = if (pos == selectedPosition) {
            // Uses color resources here, while setSelectedPosition sets its colors from hex
            // strings.
            holder.binding.rootLayout.context.getColor(R.color.b001_mode_text_sel)
        } else {
            holder.binding.rootLayout.context.getColor(R.color.b001_mode_text)
        }
        holder.title.setTextColor(titleColor)
        binding.titleText.text = item.title

        // 根据自定义状态设置编辑图标可见性
        binding.iconLeft.visibility = if (!item.customItem) View.GONE else View.VISIBLE

        // 点击事件绑定
        binding.frameLayout.setOnClickListener(ItemClickListener(0, pos, this, item))  // 主框点击事件
        binding.iconLeft.setOnClickListener(ItemClickListener(1, pos, this, item))     // 编辑图标点击事件
    }

    // 重写关联/解绑回调
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps the list so that setSelectedPosition can reach visible holders.
        this@ControlItemAdapter.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this@ControlItemAdapter.recyclerView = null
    }

    /**
     * Rows with the same cmd count as the same item. A row with the same cmd but different content
     * is rebound in place rather than removed and reinserted.
     */
    class DiffCallback : DiffUtil.ItemCallback<ControlItem>() {
        override fun areItemsTheSame(oldItem: ControlItem, newItem: ControlItem) = oldItem.cmd == newItem.cmd
        override fun areContentsTheSame(oldItem: ControlItem, newItem: ControlItem) = oldItem == newItem
    }
}
