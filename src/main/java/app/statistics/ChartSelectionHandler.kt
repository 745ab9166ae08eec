/*
 * Fills the statistics fragment's second chart panel with the figures for the day tapped on a line
 * chart. onValueSelected turns the entry's x into a day of month and builds two keys: a year-month
 * string from a resource and an unpadded date string. It looks both keys up in the fragment's
 * dailyStatsCache and shows zeros when no data is found. All state lives on the fragment
 * (highlightEntry, highlightIndex, binding), so this handler keeps none of its own.
 * onNothingSelected re-applies the last stored highlight, so tapping empty space keeps the
 * previous selection shown.
 */
package app.statistics

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import app.veldavel.TextFormatUtils
import unnamed.DateFormatter

/**
 * The chart passed in is the one whose highlight is restored; panel views and cached data are
 * always reached through the fragment.
 */
class ChartSelectionHandler(
    private val fragment: StatisticsFragment,
    private val chart: LineChart
) : OnChartValueSelectedListener {

    /**
     * Called with the selected entry and its highlight. The highlight is stored even when entry is
     * null, so onNothingSelected() can restore it later.
     */
    override fun onValueSelected(entry: Entry?, highlight: Highlight?) {

        fragment.highlightEntry = highlight
        if (entry != null) {
            // 选中某一天
            val newIndex = entry.x.toInt() + 1
            // The panel is only refilled when the day changes; re-tapping the same day skips
            // straight to the arrow dimming below.
            if (fragment.highlightIndex != newIndex) {
                val binding = fragment.binding
                if (binding != null) {
                    // The panel stays hidden until the first day is chosen.
                    if (binding.secondChartPanel.rootBox.visibility != View.VISIBLE) {
                        binding.secondChartPanel.rootBox.visibility= View.VISIBLE

                    }
                }
                fragment.highlightIndex = newIndex
                val yearMonth =
                    fragment.getString(
                        R.string.record_year_month,
                        fragment.selectedYear,
                        fragment.selectedMonth
                    )
                // No zero padding, so day 5 of month 3 gives a key like "Y-3-5", matching the
                // "yyyy-M-d" pattern passed to DateFormatter and the cache's inner keys.
                val date =
                    "%d-%d-%d".format(fragment.selectedYear, fragment.selectedMonth, newIndex)
                // Two-level lookup: the year-month key selects a map of date keys to record groups
                // for that month.
                val monthlyData = fragment.dailyStatsCache[yearMonth]

                // A missing or empty month clears the list and shows 0 for all three totals, so no
                // values from an earlier day remain.
                if (monthlyData.isNullOrEmpty()) {
                    //未取到数据  直接取默认空的数据
                    fragment.monthRecordAdapter.submitRecords(emptyList(), true)
                    val context: Context? = fragment.getSafeContext()
                    context?.let {
                        fragment.binding?.secondChartPanel?.dateText?.setText(
                            DateFormatter.reformatDate(it, date, "yyyy-M-d",2)
                        )
                    }

                    val formattedTotal = TextFormatUtils.formatDecimal(0f)
                    fragment.binding?.secondChartPanel?.sizeText?.setText(formattedTotal)
                    fragment.binding?.secondChartPanel?.leftSizeText?.setText(formattedTotal)
                    fragment.binding?.secondChartPanel?.rightSizeText?.setText(formattedTotal)
                    fragment.binding?.secondChartPanel?.totalUnitText?.setText(fragment.unitLabel)
                    fragment.binding?.secondChartPanel?.leftUnitText?.setText(fragment.unitLabel)
                    fragment.binding?.secondChartPanel?.rightUnitText?.setText(fragment.unitLabel)
                } else {
                    val dailyGroup = monthlyData[date]

                    // Same zero display as above, here for a month that has data but none for this
                    // day.
                    if (dailyGroup.isNullOrEmpty()) {
                        //未取到数据  直接取默认空的数据
                        fragment.monthRecordAdapter.submitRecords(emptyList(), true)
                        val context: Context? = fragment.getSafeContext()
                        context?.let {
                            fragment.binding?.secondChartPanel?.dateText?.setText(
                                DateFormatter.reformatDate(it, date, "yyyy-M-d",2)
                            )
                        }

                        val formattedTotal = TextFormatUtils.formatDecimal(0f)
                        fragment.binding?.secondChartPanel?.sizeText?.setText(formattedTotal)
                        fragment.binding?.secondChartPanel?.leftSizeText?.setText(formattedTotal)
                        fragment.binding?.secondChartPanel?.rightSizeText?.setText(formattedTotal)
                        fragment.binding?.secondChartPanel?.totalUnitText?.setText(fragment.unitLabel)
                        fragment.binding?.secondChartPanel?.leftUnitText?.setText(fragment.unitLabel)
                        fragment.binding?.secondChartPanel?.rightUnitText?.setText(fragment.unitLabel)

                    } else {
                        // Only the first group for the day is shown; a null list still clears the
                        // adapter instead of leaving the old records.
                        dailyGroup[0]?.list?.let {
                            fragment.monthRecordAdapter.submitRecords(it,true)
                        }
                            ?: run {
                                fragment.monthRecordAdapter.submitRecords(emptyList(),true)
                            }
                        val context: Context? = fragment.getSafeContext()
                        context?.let {
                            // The data path passes 3 as the last argument where the empty paths
                            // pass 2.
                            fragment.binding?.secondChartPanel?.dateText?.setText(
                                DateFormatter.reformatDate(it, date, "yyyy-M-d",3)
                            )
                        }

                        // A null total passes null to setText, which leaves the field empty rather
                        // than showing 0.
                        fragment.binding?.secondChartPanel?.sizeText?.setText(
                            dailyGroup[0].total?.let { TextFormatUtils.formatDecimal(it) }
                        )

                        fragment.binding?.secondChartPanel?.leftSizeText?.setText(
                            dailyGroup[0].leftTotal?.let { TextFormatUtils.formatDecimal(it) }

                        )
                        fragment.binding?.secondChartPanel?.rightSizeText?.setText(
                            dailyGroup[0].rightTotal?.let { TextFormatUtils.formatDecimal(it) }

                        )
                        fragment.binding?.secondChartPanel?.totalUnitText?.setText(fragment.unitLabel)
                        fragment.binding?.secondChartPanel?.leftUnitText?.setText(fragment.unitLabel)
                        fragment.binding?.secondChartPanel?.rightUnitText?.setText(fragment.unitLabel)
                    }
                }
            }

            val binding = fragment.binding

            if (binding!=null) {
                val textList: ArrayList<TextView> = arrayListOf(
                    binding.secondChartPanel.prevDayText ,binding.secondChartPanel.nextDayText
                )
                // Day 1 dims the previous-day arrow to half opacity.
                textList[0].alpha = (if(newIndex!=1) 1f else 0.5f)
                // The next-day arrow is dimmed when the day equals the entry count of the second
                // line chart's first data set, so a 30-entry set dims it on day 30.
                textList[1].alpha= (if (newIndex != binding.secondLineChart.data.dataSets[0].entryCount) 1f else 0.5f)
            }
        }
    }

    override fun onNothingSelected() {
        fragment.highlightEntry?.let {
            // Passing false re-highlights without calling onValueSelected again, so the panel is
            // not refilled.
            chart.highlightValue(it,false)
        }
    }
}
