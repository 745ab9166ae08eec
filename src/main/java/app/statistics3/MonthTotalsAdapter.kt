package app.statistics3

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemStatisticsMonthBinding
import app.util.roundToInt
import app.veldavel.TextFormatUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.dao.MonthlyStats
import unnamed.DateFormatter
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * The year view's list: a row a month ("y-m" of MonthlyStats) with its time, totals and bars, the
 * bars growing to their share of the year's biggest month. The totals come scaled to the unit.
 */
class MonthTotalsAdapter(private val context: Context) : RecyclerView.Adapter<MonthTotalsAdapter.MonthViewHolder>() {

    var months: List<MonthlyStats> = emptyList()
    var unitLabel = ""

    /** The running bar animators by row position; the list pauses them while it scrolls. */
    val animators = ConcurrentHashMap<Int, ValueAnimator>()

    fun submitMonths(list: List<MonthlyStats>, unit: String) {
        // Old animators are cancelled before the list changes, so none keeps writing bars for old
        // months.
        animators.values.forEach { it.cancel() }
        animators.clear()
        months = list
        unitLabel = unit
        notifyDataSetChanged()
    }

    override fun getItemCount() = months.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MonthViewHolder(ItemStatisticsMonthBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_statistics_month, parent, false)
        ))

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val item = months[position]
        val b = holder.binding
        // month must read "year-month" with a 1-based month; any other form makes the parsing
        // throw.
        val (year, month) = item.month.split('-').map { it.toInt() }
        // Day 1 of that month; Calendar months count from 0, hence the minus one.
        val time = Calendar.getInstance().apply { set(year, month - 1, 1) }.timeInMillis
        b.tvTime.text = DateFormatter.formatDate(context, time, 7)
        // totalTime is split by 60: 125 gives 2 and 5.
        b.tvDuration.text = context.getString(R.string.duration_time, (item.totalTime / 60).toInt(), (item.totalTime % 60).toInt())
        b.tvTotalSize.text = TextFormatUtils.formatDecimal(item.total)
        b.tvLeftSize.text = TextFormatUtils.formatDecimal(item.leftTotal)
        b.tvRightSize.text = TextFormatUtils.formatDecimal(item.rightTotal)
        b.tvUnitT.text = unitLabel
        b.tvUnitL.text = unitLabel
        b.tvUnitR.text = unitLabel
        // The zero markers show only when a side has nothing.
        b.vLeft0.visibility = if (item.leftTotal > 0f) View.INVISIBLE else View.VISIBLE
        b.vRight0.visibility = if (item.rightTotal > 0f) View.INVISIBLE else View.VISIBLE
        b.vDivider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        b.llEdit.visibility = View.GONE
        b.llDelete.visibility = View.GONE

        // Bars take Ints, so totals are scaled by 100 to keep two decimals. All three bars share
        // the biggest month's total as their maximum: with 40 the top, a month of 10 ends at a
        // quarter. An empty list gives 0.
        val max = roundToInt((months.maxOfOrNull { it.total } ?: 0f) * 100)
        b.totalProgressBar.max = max
        b.leftProgressBar.max = max
        b.rightProgressBar.max = max
        // Cancelling the earlier animator of this position leaves one animator writing its bars.
        animators.remove(position)?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1000
        animator.addUpdateListener {
            val share = it.animatedValue as Float
            b.totalProgressBar.progress = roundToInt(item.total * 100 * share)
            b.leftProgressBar.progress = roundToInt(item.leftTotal * 100 * share)
            b.rightProgressBar.progress = roundToInt(item.rightTotal * 100 * share)
        }
        animator.start()
        animators[position] = animator
    }

    class MonthViewHolder(val binding: ItemStatisticsMonthBinding) : RecyclerView.ViewHolder(binding.root)
}
