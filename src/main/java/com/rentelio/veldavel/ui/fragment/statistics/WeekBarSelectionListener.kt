/*
 * Reacts to a tap on the week bar chart, where each bar's x is a day index within the week. The
 * index goes to the x-axis renderer. When it differs from the last selection, the summary lines
 * are rebuilt from the matching previous-week and current-week entries, with dates taken from each
 * week's start timestamp. The bar renderer's highlightX is then updated and the chart redrawn, so
 * the highlight follows the selection.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import android.view.View
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.rentelio.veldavel.R
import unnamed.DateFormatter
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import statistics.CustomBarEntry
import app.veldavel.LocaleUtils
import app.veldavel.TextFormatUtils
import java.util.Calendar

/**
 * 周柱状图选中监听：同步选中索引，更新下方的“上次/当前”提示，并保持柱状图高亮。
 */
class WeekBarSelectionListener(
    private val fragment: StatisticsFragment
) : OnChartValueSelectedListener {
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // Non-bar entries and a null highlight are ignored, leaving all state unchanged.
        val barEntry = e as? BarEntry ?: return
        h ?: return
        val dayIndex = barEntry.x.toInt()
        fragment.weekXAxisRenderer.selectedIndex = dayIndex
        // 仅在选中索引真正发生变化时更新日期与统计文本
        if (fragment.selectedEntryIndex != dayIndex) {
            fragment.selectedEntryIndex = dayIndex
            try {
                val cal = Calendar.getInstance()
                // Stays empty when there is no previous week or no context, which leaves empty
                // parentheses in the text.
                var startDate = ""
                fragment.weekSelector.previousWeek?.let { week ->
                    fragment.getSafeContext()?.let { context ->
                        // zh/ko/ja 使用日期格式 2，其余语言使用格式 1
                        val index = when (LocaleUtils.getSavedLanguage(context)) {
                            "zh", "ko", "ja" -> 2
                            else -> 1
                        }
                        // Timestamps are in seconds, so they are multiplied by 1000 for Calendar.
                        // Adding dayIndex days moves to the selected weekday.
                        cal.timeInMillis = week.timestamp * 1000
                        // For dayIndex 2 this is the week's start plus two calendar days; if the
                        // week starts on a Monday, that is its Wednesday.
                        cal.add(Calendar.DAY_OF_YEAR, dayIndex)
                        startDate = DateFormatter.formatDate(context, cal.timeInMillis, index)
                    }
                }

                var endDate = ""
                fragment.weekSelector.currentWeek?.let { week ->
                    fragment.getSafeContext()?.let { context ->
                        val index = when (LocaleUtils.getSavedLanguage(context)) {
                            "zh", "ko", "ja" -> 2
                            else -> 1
                        }
                        // The shared Calendar is reset from this week's timestamp, so nothing
                        // carries over from the previous-week date.
                        cal.timeInMillis = week.timestamp * 1000
                        cal.add(Calendar.DAY_OF_YEAR, dayIndex)
                        endDate = DateFormatter.formatDate(context, cal.timeInMillis, index)
                    }
                }
                // dayIndex must be valid for both entry lists and for weekDayNames. Otherwise
                // an exception is thrown and caught below, and the labels are left as they were.
                val previousEntry = fragment.leftEntries[dayIndex] as CustomBarEntry
                val currentEntry = fragment.rightEntries[dayIndex] as CustomBarEntry
                val previousTotal = TextFormatUtils.formatDecimal(previousEntry.totalValue)
                val currentTotal = TextFormatUtils.formatDecimal(currentEntry.totalValue)
                val dayName = fragment.weekDayNames[dayIndex]
                fragment.binding?.let {
                    // Only the previous-week line capitalizes the day name; both lines join the
                    // label, date, day total and unit.
                    it.tvPreviousTotal.text =
                        "${fragment.getString(R.string.record_previous,TextFormatUtils.capitalize(dayName))} ($startDate)  ${fragment.getString(R.string.day_total)}: $previousTotal ${fragment.unitLabel}"
                    it.tvCurrentTotal.text =
                        "${fragment.getString(R.string.record_current, dayName)} ($endDate)  ${fragment.getString(R.string.day_total)}: $currentTotal ${fragment.unitLabel}"
                    // The detail lines show the entry's left and right values, each followed by
                    // the unit.
                    it.tvPreviousDetail.text =
                        "${fragment.getString(R.string.b001_left)}: ${TextFormatUtils.formatDecimal(
                            previousEntry.leftValue
                        )} ${fragment.unitLabel}      ${fragment.getString(R.string.b001_right)}: ${TextFormatUtils.formatDecimal(
                            previousEntry.rightValue
                        )} ${fragment.unitLabel}"
                    it.tvCurrentDetail.text =
                        "${fragment.getString(R.string.b001_left)}: ${TextFormatUtils.formatDecimal(
                            currentEntry.leftValue
                        )} ${fragment.unitLabel}      ${fragment.getString(R.string.b001_right)}: ${TextFormatUtils.formatDecimal(
                            currentEntry.rightValue
                        )} ${fragment.unitLabel}"
                    // The detail panel is revealed on the first successful selection and is never
                    // hidden here.
                    if (it.clWeekTotalDetail.visibility == View.INVISIBLE) {
                        it.clWeekTotalDetail.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // 出错时不中断图表交互
            }
        }
        // 记住选中的索引并重绘，才能保持高亮跟随选中项
        if (fragment.weekBarChartRenderer.highlightX != dayIndex) {
            fragment.weekBarChartRenderer.highlightX = dayIndex
            (fragment.weekBarChartRenderer.mChart as? BarChart)?.invalidate()
        }
    }

    /**
     * Deselection changes nothing, so the last texts and highlight remain.
     */
    override fun onNothingSelected() = Unit
}
