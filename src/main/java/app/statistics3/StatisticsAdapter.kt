/*
 * Shows a list of SuckRecord entries as animated rows with left, right and total amounts, plus an
 * optional footer row at the end. submitRecords does the work up front. It scales each side by 100
 * into progress targets keyed by record id, writes formatted text onto the records in the current
 * unit, sums totals per endTime group and reports them, then cancels animations and rebinds.
 * Binding reads those prepared values and starts two one-second bar animations per row. These
 * animators are kept by adapter position and dropped when they end, are cancelled, the view is
 * recycled or new data arrives. Shared maps are only changed under the adapter's own lock.
 */
package app.statistics3

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.veldavel.CapacityUnitUtils
import app.veldavel.TextFormatUtils
import app.ui.binding.ItemStatisticsMonthBinding
import app.ui.binding.RootOnlyBinding
import app.util.formatTime
import app.util.roundToInt
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.SuckRecord
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 数据统计 列表适配器
 */
class StatisticsAdapter(
    val context: Context?,
    val onDeleteClick: (SuckRecord) -> Unit,
    val onEditClick: (SuckRecord) -> Unit,
    val onTotalsChanged: ((Float, MutableMap<String, Float>) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * ITEM_RECORD marks a record row; the footer type is returned only for the slot after the
         * last record.
         */
        const val ITEM_RECORD = 0
        const val ITEM_FOOTER = 1
    }

    /**
     * Replaced only by submitRecords, and indexed directly by adapter position in
     * onBindViewHolder.
     */
    var records = listOf<SuckRecord>()
    var unitLabel = "mL"
    var showFooter = true

    // 动画数值映射（按记录 id）
    val leftValues = LinkedHashMap<Long, Int>()
    /**
     * Like leftValues, holds the record's amount times 100 after roundToInt, keyed by record id,
     * rebuilt by each submitRecords call.
     */
    val rightValues = LinkedHashMap<Long, Int>()

    // 动画对象管理（并发安全）
    val leftAnimators = ConcurrentHashMap<Int, ValueAnimator>()
    /**
     * Like leftAnimators, keyed by adapter position rather than record id, so a holder rebound or
     * recycled at the same slot finds and stops the earlier animation.
     */
    val rightAnimators = ConcurrentHashMap<Int, ValueAnimator>()

    /**
     * 0 means millilitres; any other value selects ounces for labels, formatted text and group
     * totals.
     */
    var unitMode = 0

    /**
     * Reads the saved unit only when a context exists; otherwise mode 0 and the literal label
     * remain.
     */
    init {
        if (context != null) {
            unitMode = CapacityUnitUtils.getCapacityUnit(context)
            unitLabel = if (unitMode == 0) context.getString(R.string.ml) else context.getString(R.string.oz)
        }
    }

    /**
     * Only swaps mode and label; text already stored on records and the reported totals keep the
     * old unit until submitRecords runs again.
     */
    fun setUnit(mode: Int) {
        unitMode = mode
        if (context != null) {
            unitLabel = if (mode == 0) context.getString(R.string.ml) else context.getString(R.string.oz)
        }
    }

    /**
     * 提交数据：重新计算进度值与格式化文本，并回调最大合计与分组合计
     */
    fun submitRecords(records: List<SuckRecord>?, showFooter: Boolean) {
        // A null list counts as empty, leaving just the footer, or no rows when showFooter is
        // false.
        val list = records ?: emptyList()
        this.showFooter = showFooter

        // Clearing and refilling the value maps under the lock keeps a bind from reading a
        // half-built map.
        synchronized(this) {
            leftValues.clear()
            rightValues.clear()

            // Group sums keyed by the string form of endTime / 60, in first-seen order, handed as
            // is to onTotalsChanged.
            val minuteTotals = LinkedHashMap<String, Float>()

            // 初始范围
            var maxTotal = if (unitMode == 0) 200f else 50f

            // maxTotal starts at 200 in mL or 50 otherwise and only rises when a group sum exceeds
            // it: groups of 120 and 260 give 260, while 120 and 80 keep 200.
            for (record in list) {
                val id: Long = record.id
                val lVal: Float = record.left
                val rVal: Float = record.right
                // Keeps two decimals as an integer, e.g. 12.34 is passed to roundToInt as 1234.0.
                val left = roundToInt(lVal * 100)
                val right = roundToInt(rVal * 100)
                leftValues[id] = left
                rightValues[id] = right

                // The text is written onto the record objects themselves, so the caller's list is
                // mutated; in oz mode each side is converted before formatting and the converted
                // values are summed.
                if (unitMode == 0) {
                    record.leftFormat = TextFormatUtils.formatDecimal(record.left)
                    record.rightFormat = TextFormatUtils.formatDecimal(record.right)
                    record.totalFormat = TextFormatUtils.formatDecimal(record.left + record.right)
                } else {
                    val leftOz = TextFormatUtils.mlToFlOz(record.left)
                    val rightOz = TextFormatUtils.mlToFlOz(record.right)
                    record.leftFormat = TextFormatUtils.formatDecimal(leftOz)
                    record.rightFormat = TextFormatUtils.formatDecimal(rightOz)
                    record.totalFormat = TextFormatUtils.formatDecimal(leftOz + rightOz)
                }

                // Totals use the same unit as the text, so maxTotal is in the displayed unit.
                val total = if (unitMode == 0) {
                    record.left + record.right
                } else {
                    TextFormatUtils.mlToFlOz(record.left) + TextFormatUtils.mlToFlOz(record.right)
                }

                val hourKey = ((record.endTime / 60).toString())
                val groupTotal = (minuteTotals[hourKey] ?: 0f) + total
                minuteTotals[hourKey] = groupTotal

                if (groupTotal > maxTotal) maxTotal = groupTotal
            }

            // The list is published only after its text fields are filled, still inside the lock.
            this.records = list
            // Invoked while holding the adapter lock, with a map created fresh for this call.
            onTotalsChanged?.invoke(maxTotal, minuteTotals)
        }

        // 取消所有动画
        cancelAllAnimators()

        // Old animators are cancelled first so none keeps moving the bars of a view that is about
        // to show another record; the rebind then starts new ones from the fresh targets.
        notifyDataSetChanged()
    }



    override fun getItemCount(): Int {
        // The footer adds one slot, so an empty list with the footer gives a count of 1.
        return if (showFooter) records.size + 1 else records.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the slot at records.size is the footer, and only while showFooter is set.
        return if (showFooter && position == records.size) ITEM_FOOTER else ITEM_RECORD
    }

    /**
     * 安全取消/移除单个动画
     */
    fun removeAnimator(animatorMap: ConcurrentHashMap<Int, ValueAnimator>, position: Int) {
        // Cancels whatever is stored at the position, running or not, then drops it; removing a
        // key that is already gone does nothing.
        synchronized(this) {
            animatorMap[position]?.cancel()
            animatorMap.remove(position)
        }
    }

    /**
     * 全部取消所有动画（同步）
     */
    fun cancelAllAnimators() {
        synchronized(this) {
            // Walks a copy of the keys because cancel can fire listeners that remove entries from
            // this same map.
            for (pos in ArrayList(leftAnimators.keys)) {
                leftAnimators[pos]?.cancel()
                leftAnimators.remove(pos)
            }
            for (pos in ArrayList(rightAnimators.keys)) {
                rightAnimators[pos]?.cancel()
                rightAnimators.remove(pos)
            }
        }
    }

    fun pauseAllAnimators() {
        // Pauses only running animators, and resumeAllAnimators resumes only paused ones, so
        // finished bars are left alone.
        synchronized(this) {
            leftAnimators.forEach { (_, animator) ->
                if (animator.isRunning) animator.pause()
            }
            rightAnimators.forEach { (_, animator) ->
                if (animator.isRunning) animator.pause()
            }
        }
    }

    fun resumeAllAnimators() {
        synchronized(this) {
            leftAnimators.forEach { (_, animator) ->
                if (animator.isPaused) animator.resume()
            }
            rightAnimators.forEach { (_, animator) ->
                if (animator.isPaused) animator.resume()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders are skipped; record rows index records directly, which lines up because
        // the footer is always last.
        synchronized(this) {
            if (holder is ItemViewHolder) {
                holder.bind(records[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than ITEM_RECORD gets the footer layout.
        return if (viewType == ITEM_RECORD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_statistics_month, parent, false)
            ItemViewHolder(ItemStatisticsMonthBinding.bind(view))
        } else {
            val view = inflater.inflate(R.layout.item_no_more, parent, false)
            val binding = RootOnlyBinding.bind(view)
            NoMoreViewHolder(binding)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        synchronized(this) {
            if (holder is ItemViewHolder) {
                // Animators are keyed by position, so a holder without one leaves the maps
                // unchanged.
                val pos = holder.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                removeAnimator(leftAnimators, pos)
                removeAnimator(rightAnimators, pos)
            }
        }
    }

    inner class ItemViewHolder(val binding: ItemStatisticsMonthBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: SuckRecord) {
            // The position keys this row's animators and decides the divider; a holder with no
            // position returns without touching the views.
            val adapterPos = bindingAdapterPosition
            if (adapterPos == RecyclerView.NO_POSITION) return

            val recordId = item.id
            val left = item.left
            val right = item.right
            val total = right + left

            // 绑定文本
            binding.tvTime.text = formatTime(item.endTime, Locale.getDefault())
            // totalTime is split by 60 into quotient and remainder, e.g. 125 gives 2 and 5.
            binding.tvDuration.text = binding.root.context.getString(R.string.duration_time, item.totalTime / 60, item.totalTime % 60)
            binding.tvTotalSize.text = item.totalFormat
            binding.tvLeftSize.text = item.leftFormat
            binding.tvRightSize.text = item.rightFormat
            binding.tvUnitT.text = this@StatisticsAdapter.unitLabel
            binding.tvUnitL.text = this@StatisticsAdapter.unitLabel
            binding.tvUnitR.text = this@StatisticsAdapter.unitLabel

            // 进度条最大值
            val maxInt = roundToInt(total * 100)
            // All three bars share the raw total times 100 as max, even in oz mode, because the
            // targets are also raw amounts times 100; left 30 and right 10 give max 4000 with
            // targets 3000 and 1000, i.e. 75% and 25%.
            binding.totalProgressBar.max = maxInt
            binding.leftProgressBar.max = maxInt
            binding.rightProgressBar.max = maxInt

            // 隐藏0进度
            binding.vLeft0.visibility = if (item.left > 0f) View.INVISIBLE else View.VISIBLE
            // Each zero marker shows when its side is 0 or less and stays hidden when there is a
            // bar to draw.
            binding.vRight0.visibility = if (item.right > 0f) View.INVISIBLE else View.VISIBLE
            // The first row has no divider above it.
            binding.vDivider.visibility = if (adapterPos == 0) View.INVISIBLE else View.VISIBLE

            // 按钮事件
            binding.llEdit.setOnClickListener(ItemClickListener(this@StatisticsAdapter, item, 0))
            // A new listener per bind captures the current record, so a recycled row never edits
            // or deletes the record it showed before.
            binding.llDelete.setOnClickListener(ItemClickListener(this@StatisticsAdapter, item, 1))
            // 安全动画
            synchronized(this@StatisticsAdapter) {
                // 先取消旧动画
                cancelAnimator(leftAnimators, adapterPos)
                // Stops any animation left at this position by an earlier bind, so two animators
                // never write to the same bars.
                cancelAnimator(rightAnimators, adapterPos)

                // Ids missing from the maps fall back to 0, leaving the bar empty.
                val finalLeft = leftValues[recordId] ?: 0
                val finalRight = rightValues[recordId] ?: 0

                // 重置进度
                binding.totalProgressBar.progress = 0
                // Bars restart from empty on every bind, even when no animation follows.
                binding.leftProgressBar.progress = 0
                binding.rightProgressBar.progress = 0

                // 启动动画
                if (maxInt > 0) {
                    // Skipped when the record's total is 0, so both bars stay at 0; otherwise each
                    // bar climbs from 0 to its target over 1000 ms, and the listener clears this
                    // position's entry on end or cancel.
                    val anim = ValueAnimator.ofInt(0, finalLeft)
                    anim.duration = 1000
                    anim.addUpdateListener(BarAnimatorUpdater(binding, 0))
                    anim.addListener(LeftAnimatorListener(this@StatisticsAdapter, adapterPos))
                    anim.start()
                    // Stored so that pauseAllAnimators, cancelAllAnimators and later binds can
                    // reach it.
                    leftAnimators[adapterPos] = anim

                    val animR = ValueAnimator.ofInt(0, finalRight)
                    animR.duration = 1000
                    animR.addUpdateListener(BarAnimatorUpdater(binding, 1))
                    animR.addListener(RightAnimatorListener(this@StatisticsAdapter, adapterPos))
                    animR.start()
                    rightAnimators[adapterPos] = animR
                }
            }
        }

        /**
         * Unlike removeAnimator, this cancels only an animator that is running or paused, but
         * drops the entry either way.
         */
        fun cancelAnimator(animatorMap: ConcurrentHashMap<Int, ValueAnimator>, position: Int) {
            synchronized(this@StatisticsAdapter) {
                animatorMap[position]?.run {
                    if (isRunning || isPaused) cancel()
                    animatorMap.remove(position)
                }
            }
        }

        // 左侧动画监听
        inner class LeftAnimatorListener(
            private val adapter: StatisticsAdapter,
            private val position: Int
        ) : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {}
            override fun onAnimationRepeat(animation: android.animation.Animator) {}
            /**
             * Both end and cancel drop this position's entry; the lock is re-entrant, so a cancel
             * issued while already holding it does not block.
             */
            override fun onAnimationEnd(animation: android.animation.Animator) {
                synchronized(adapter) { leftAnimators.remove(position) }
            }
            override fun onAnimationCancel(animation: android.animation.Animator) {
                synchronized(adapter) { leftAnimators.remove(position) }
            }
        }

        // 右侧动画监听
        inner class RightAnimatorListener(
            private val adapter: StatisticsAdapter,
            private val position: Int
        ) : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {}
            override fun onAnimationRepeat(animation: android.animation.Animator) {}
            /**
             * Same as the left listener, but clears rightAnimators.
             */
            override fun onAnimationEnd(animation: android.animation.Animator) {
                synchronized(adapter) { rightAnimators.remove(position) }
            }
            override fun onAnimationCancel(animation: android.animation.Animator) {
                synchronized(adapter) { rightAnimators.remove(position) }
            }
        }
    }

    /**
     * Footer row with nothing to bind.
     */
    class NoMoreViewHolder(binding: RootOnlyBinding) : RecyclerView.ViewHolder(binding.root)
}
