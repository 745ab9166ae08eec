/*
 * Turns each click on the statistics screen into a view update on the fragment and its binding,
 * choosing the behaviour from the action code fixed at construction. Tab codes switch among day,
 * week, month and year layouts: each one stores the new tabIndex, sets which views show, attaches
 * the matching adapter to recordList and then calls that tab's refresh method. Statistic-type
 * codes store statType and refresh whichever tab is active. The remaining codes page the calendar,
 * step the week selector or move the chart highlight; each of these sets the fragment's shared
 * busy flag first, so a click that arrives while busy is true does nothing.
 */
package app.statistics

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui.binding.StatisticsBinding
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlin.math.min
import kotlinx.coroutines.launch
import unnamed.ViewStateMapper

/**
 * 点击监听器（通用 View.OnClickListener，通过 action 区分不同点击行为）
 */
class StatisticsClickListener(
    val fragment: StatisticsFragment,
    val binding: StatisticsBinding,
    val action: Int          // 点击动作码，分发到 when 分支
) : View.OnClickListener {

    /**
     * A single instance serves one action, so the same listener class is attached to many views
     * with different codes; the clicked view v is never read.
     */
    override fun onClick(v: View) {
        val f = fragment
        val b = binding
        // Tab codes are 0 (day), 6 (week), 7 (month) and 8 (year), which store tabIndex 1 to 4.
        // Type codes 9, 10 and 11 store statType 0, 1 and 2. Codes 1 to 5 navigate, and any other
        // code runs the previous-week branch.
        when (action) {
            // ===== 顶部 Tab 按钮（日 / 周 / 月 / 年）=====
            0 -> { // 日 Tab
                // Returning early skips the refresh as well, so clicking the active tab again does
                // not reload its data.
                if (f.tabIndex == 1) return // 已在当前 Tab,无需刷新
                f.tabIndex = 1
                // Any chart highlight is cleared before the layout changes, so one from the old
                // tab is not carried into the new one.
                f.clearHighlight()
                f.setFixedHeaderHeight(f.dayHeaderHeight)
                // Exactly one of the four tab labels is selected in each tab branch; the other
                // three are always reset, whatever their state before.
                b.labelLeft.isSelected = true
                b.labelSeventh.isSelected = false
                b.labelValue.isSelected = false
                b.labelEleventh.isSelected = false

                // 图表与日历区
                b.calendarView.visibility = View.VISIBLE
                b.lineChart.visibility = View.VISIBLE
                b.vDayChartTopMask.visibility = View.VISIBLE
                b.topLayout.visibility = View.GONE
                b.divider2.visibility = View.VISIBLE
                b.divider4.visibility = View.INVISIBLE
                b.divider3.visibility = View.INVISIBLE
                b.divider5.visibility = View.INVISIBLE
                b.totalsPanel.rootBox.visibility = View.VISIBLE

                // 隐藏周/月/年头部
                b.tabLayout.visibility = View.GONE
                b.actionLayout.visibility = View.GONE
                // These guarded updates move a view only from one named state to another. A view
                // that is GONE here stays GONE instead of becoming INVISIBLE, so it takes no
                // layout space.
                if (b.clMonthDate.visibility == View.VISIBLE) {
                    b.clMonthDate.visibility = View.INVISIBLE
                }
                if (b.clYearDate.visibility == View.VISIBLE) {
                    b.clYearDate.visibility = View.INVISIBLE
                }

                // 显示总计区，隐藏周对比区
                if (b.llTotalTab.visibility == View.INVISIBLE) {
                    b.llTotalTab.visibility = View.VISIBLE
                }
                if (b.tvTotalTip.visibility == View.INVISIBLE) {
                    b.tvTotalTip.visibility = View.VISIBLE
                }
                if (b.llTotalBox.visibility == View.INVISIBLE) {
                    b.llTotalBox.visibility = View.VISIBLE
                }
                if (b.clWeekDate.visibility == View.VISIBLE) {
                    b.clWeekDate.visibility = View.INVISIBLE
                }
                if (b.tvCurrentTotalTip.visibility == View.VISIBLE) {
                    b.tvCurrentTotalTip.visibility = View.INVISIBLE
                }
                if (b.llWeekPreviousTotalBox.visibility == View.VISIBLE) {
                    b.llWeekPreviousTotalBox.visibility = View.INVISIBLE
                }
                if (b.llWeekCurrentTotalBox.visibility == View.VISIBLE) {
                    b.llWeekCurrentTotalBox.visibility = View.INVISIBLE
                }
                if (b.clCompare.visibility == View.VISIBLE) {
                    b.clCompare.visibility = View.INVISIBLE
                }
                // recordList is restored only from GONE, which is the state the week tab leaves it
                // in.
                if (b.recordList.visibility == View.GONE) {
                    b.recordList.visibility = View.VISIBLE
                }
                if (b.vYearMarginTop.visibility == View.VISIBLE) {
                    b.vYearMarginTop.visibility = View.GONE
                }

                // A listMaxHeight of zero or less means no height is known yet, so the list keeps
                // its current limit.
                if (f.listMaxHeight > 0) {
                    b.recordList.setMaxHeight(f.listMaxHeight)
                }
                // The adapter is set through the fragment's nullable binding. If that binding is
                // null no adapter is attached, but the day data is still refreshed.
                f.binding?.recordList?.adapter = f.recordAdapter
                // The refresh runs last, after the visibility and the adapter are set, so the new
                // data lands in the day layout.
                f.refreshDayData()
            }

            6 -> { // 周 Tab
                // A tabIndex of 2 marks the week tab as active, and clicking it again does
                // nothing.
                if (f.tabIndex == 2) return
                f.tabIndex = 2
                f.clearHighlight()
                b.labelSeventh.isSelected = true
                b.labelValue.isSelected = false
                b.labelLeft.isSelected = false
                b.labelEleventh.isSelected = false
                b.divider4.visibility = View.VISIBLE
                b.divider3.visibility = View.INVISIBLE
                b.divider2.visibility = View.INVISIBLE
                b.divider5.visibility = View.INVISIBLE
                b.tabLayout.visibility = View.GONE
                // Only the week tab shows actionLayout. The month tab shows tabLayout instead, and
                // the day and year tabs hide both.
                b.actionLayout.visibility = View.VISIBLE

                if (b.calendarView.visibility == View.VISIBLE) {
                    b.calendarView.visibility = View.GONE
                }
                if (b.lineChart.visibility == View.VISIBLE) {
                    b.lineChart.visibility = View.GONE
                }
                if (b.vDayChartTopMask.visibility == View.VISIBLE) {
                    b.vDayChartTopMask.visibility = View.GONE
                }
                if (b.topLayout.visibility == View.GONE) {
                    b.topLayout.visibility = View.VISIBLE
                }
                if (b.totalsPanel.rootBox.visibility == View.VISIBLE) {
                    b.totalsPanel.rootBox.visibility = View.GONE
                }
                if (b.clMonthDate.visibility == View.VISIBLE) {
                    b.clMonthDate.visibility = View.INVISIBLE
                }
                if (b.clYearDate.visibility == View.VISIBLE) {
                    b.clYearDate.visibility = View.INVISIBLE
                }
                if (b.llTotalTab.visibility == View.VISIBLE) {
                    b.llTotalTab.visibility = View.INVISIBLE
                }
                if (b.llTotalBox.visibility == View.VISIBLE) {
                    b.llTotalBox.visibility = View.INVISIBLE
                }
                // The week comparison views appear here, while the record list below is removed
                // from layout altogether.
                if (b.clWeekDate.visibility == View.INVISIBLE) {
                    b.clWeekDate.visibility = View.VISIBLE
                }
                if (b.tvCurrentTotalTip.visibility == View.INVISIBLE) {
                    b.tvCurrentTotalTip.visibility = View.VISIBLE
                }
                if (b.llWeekPreviousTotalBox.visibility == View.INVISIBLE) {
                    b.llWeekPreviousTotalBox.visibility = View.VISIBLE
                }
                if (b.llWeekCurrentTotalBox.visibility == View.INVISIBLE) {
                    b.llWeekCurrentTotalBox.visibility = View.VISIBLE
                }
                if (b.recordList.visibility == View.VISIBLE) {
                    b.recordList.visibility = View.GONE
                }
                if (b.vYearMarginTop.visibility == View.VISIBLE) {
                    b.vYearMarginTop.visibility = View.GONE
                }

                // The week tab uses a header height of 0, and so does the year tab.
                f.setFixedHeaderHeight(0)
                // Clearing the adapter detaches the day or month records from the list that was
                // just hidden.
                f.binding?.recordList?.adapter = null
                f.refreshWeekData()
            }

            7 -> { // 月 Tab
                if (f.tabIndex == 3) return
                f.tabIndex = 3
                f.clearHighlight()
                // A monthHeaderHeight of 0 means the header has not been measured yet.
                // OffsetLayoutListener is then registered on the root view to act after the next
                // layout pass; if the binding is null, nothing is registered.
                val cachedHeaderHeight = f.monthHeaderHeight
                if (cachedHeaderHeight == 0) {
                    // 高度尚未测量，等布局完成后再设置
                    f.binding?.rootView?.viewTreeObserver
                        ?.addOnGlobalLayoutListener(OffsetLayoutListener(f))
                } else {
                    // Once the height is cached, it is applied at once with no layout wait.
                    f.setFixedHeaderHeight(cachedHeaderHeight)
                }
                b.labelValue.isSelected = true
                b.labelLeft.isSelected = false
                b.labelSeventh.isSelected = false
                b.labelEleventh.isSelected = false
                b.divider3.visibility = View.VISIBLE
                b.divider2.visibility = View.INVISIBLE
                b.divider4.visibility = View.INVISIBLE
                b.divider5.visibility = View.INVISIBLE
                b.tabLayout.visibility = View.VISIBLE
                b.actionLayout.visibility = View.GONE

                if (b.calendarView.visibility == View.VISIBLE) {
                    b.calendarView.visibility = View.GONE
                }
                if (b.lineChart.visibility == View.VISIBLE) {
                    b.lineChart.visibility = View.GONE
                }
                if (b.vDayChartTopMask.visibility == View.VISIBLE) {
                    b.vDayChartTopMask.visibility = View.GONE
                }
                if (b.topLayout.visibility == View.GONE) {
                    b.topLayout.visibility = View.VISIBLE
                }
                if (b.totalsPanel.rootBox.visibility == View.VISIBLE) {
                    b.totalsPanel.rootBox.visibility = View.GONE
                }
                // clMonthDate is made visible only when it was INVISIBLE, matching the way the
                // other tabs hide it.
                if (b.clMonthDate.visibility == View.INVISIBLE) {
                    b.clMonthDate.visibility = View.VISIBLE
                }
                if (b.clYearDate.visibility == View.VISIBLE) {
                    b.clYearDate.visibility = View.INVISIBLE
                }
                if (b.llTotalTab.visibility == View.INVISIBLE) {
                    b.llTotalTab.visibility = View.VISIBLE
                }
                if (b.llTotalBox.visibility == View.INVISIBLE) {
                    b.llTotalBox.visibility = View.VISIBLE
                }
                if (b.clWeekDate.visibility == View.VISIBLE) {
                    b.clWeekDate.visibility = View.INVISIBLE
                }
                if (b.tvCurrentTotalTip.visibility == View.VISIBLE) {
                    b.tvCurrentTotalTip.visibility = View.INVISIBLE
                }
                if (b.llWeekPreviousTotalBox.visibility == View.VISIBLE) {
                    b.llWeekPreviousTotalBox.visibility = View.INVISIBLE
                }
                if (b.llWeekCurrentTotalBox.visibility == View.VISIBLE) {
                    b.llWeekCurrentTotalBox.visibility = View.INVISIBLE
                }
                if (b.clCompare.visibility == View.VISIBLE) {
                    b.clCompare.visibility = View.INVISIBLE
                }
                if (b.recordList.visibility == View.GONE) {
                    b.recordList.visibility = View.VISIBLE
                }
                if (b.vYearMarginTop.visibility == View.VISIBLE) {
                    b.vYearMarginTop.visibility = View.GONE
                }

                // The month tab reuses the same listMaxHeight limit as the day tab.
                if (f.listMaxHeight > 0) {
                    b.recordList.setMaxHeight(f.listMaxHeight)
                }
                // The month tab uses monthRecordAdapter, not recordAdapter, so each tab has its
                // own record source.
                f.binding?.recordList?.adapter = f.monthRecordAdapter
                f.refreshMonthData()
            }

            8 -> { // 年 Tab
                // A tabIndex of 4 marks the year tab as active.
                if (f.tabIndex == 4) return
                f.tabIndex = 4
                f.clearHighlight()
                b.labelEleventh.isSelected = true
                b.labelLeft.isSelected = false
                b.labelSeventh.isSelected = false
                b.labelValue.isSelected = false
                b.divider5.visibility = View.VISIBLE
                b.divider2.visibility = View.INVISIBLE
                b.divider4.visibility = View.INVISIBLE
                b.divider3.visibility = View.INVISIBLE
                b.tabLayout.visibility = View.GONE
                b.actionLayout.visibility = View.GONE

                if (b.calendarView.visibility == View.VISIBLE) {
                    b.calendarView.visibility = View.GONE
                }
                if (b.lineChart.visibility == View.VISIBLE) {
                    b.lineChart.visibility = View.GONE
                }
                if (b.vDayChartTopMask.visibility == View.VISIBLE) {
                    b.vDayChartTopMask.visibility = View.GONE
                }
                if (b.topLayout.visibility == View.GONE) {
                    b.topLayout.visibility = View.VISIBLE
                }
                if (b.totalsPanel.rootBox.visibility == View.VISIBLE) {
                    b.totalsPanel.rootBox.visibility = View.GONE
                }
                if (b.clMonthDate.visibility == View.VISIBLE) {
                    b.clMonthDate.visibility = View.INVISIBLE
                }
                if (b.clYearDate.visibility == View.INVISIBLE) {
                    b.clYearDate.visibility = View.VISIBLE
                }
                if (b.llTotalTab.visibility == View.INVISIBLE) {
                    b.llTotalTab.visibility = View.VISIBLE
                }
                if (b.llTotalBox.visibility == View.INVISIBLE) {
                    b.llTotalBox.visibility = View.VISIBLE
                }
                if (b.clWeekDate.visibility == View.VISIBLE) {
                    b.clWeekDate.visibility = View.INVISIBLE
                }
                if (b.tvCurrentTotalTip.visibility == View.VISIBLE) {
                    b.tvCurrentTotalTip.visibility = View.INVISIBLE
                }
                if (b.llWeekPreviousTotalBox.visibility == View.VISIBLE) {
                    b.llWeekPreviousTotalBox.visibility = View.INVISIBLE
                }
                if (b.llWeekCurrentTotalBox.visibility == View.VISIBLE) {
                    b.llWeekCurrentTotalBox.visibility = View.INVISIBLE
                }
                if (b.clCompare.visibility == View.VISIBLE) {
                    b.clCompare.visibility = View.INVISIBLE
                }
                if (b.recordList.visibility == View.GONE) {
                    b.recordList.visibility = View.VISIBLE
                }
                // vYearMarginTop is shown only in the year tab, and each of the other tabs sets it
                // back to GONE.
                if (b.vYearMarginTop.visibility == View.GONE) {
                    b.vYearMarginTop.visibility = View.VISIBLE
                }

                // The year list height uses yearListMaxHeight, not listMaxHeight; when it is
                // not positive, the height is worked out from topLayout after the next layout
                // pass.
                val cachedMaxHeight = f.yearListMaxHeight
                if (cachedMaxHeight > 0) {
                    b.recordList.setMaxHeight(cachedMaxHeight)
                } else {
                    // MaxHeightLayoutListener gets both the binding and the fragment, so it can
                    // set the list height once topLayout has been laid out.
                    b.topLayout.viewTreeObserver
                        .addOnGlobalLayoutListener(MaxHeightLayoutListener(b, f))
                }

                f.setFixedHeaderHeight(0)
                // The year list is backed by monthAdapter, which differs from the
                // monthRecordAdapter used by the month tab.
                f.binding?.recordList?.adapter = f.monthAdapter
                f.refreshYearData()
            }

            // ===== 统计类型切换 =====
            9 -> { // 计数
                // statType is 0 for the total, 1 for left and 2 for right; clicking the type that is
                // already active does nothing.
                if (f.statType == 0) return
                // The three type codes share one pattern: return if the type is already set, store
                // the new type, select only its label, then refresh the active tab.
                f.statType = 0
                b.labelCount.isSelected = true
                b.labelMax.isSelected = false
                b.labelMin.isSelected = false
                // The refresh that runs depends on the value ViewStateMapper.map returns for
                // tabIndex; any value other than 0 to 3 refreshes nothing.
                when (ViewStateMapper.map(f.tabIndex)) {
                    0 -> f.refreshDayData()
                    1 -> f.refreshWeekData()
                    2 -> f.refreshMonthData()
                    3 -> f.refreshYearData()
                }
            }

            10 -> { // 最大值
                // Matching the count branch, this code stores statType 1 and refreshes the active
                // tab.
                if (f.statType == 1) return
                f.statType = 1
                b.labelCount.isSelected = false
                b.labelMax.isSelected = true
                b.labelMin.isSelected = false
                when (ViewStateMapper.map(f.tabIndex)) {
                    0 -> f.refreshDayData()
                    1 -> f.refreshWeekData()
                    2 -> f.refreshMonthData()
                    3 -> f.refreshYearData()
                }
            }

            11 -> { // 最小值
                // This code stores statType 2 and refreshes the active tab in the same way.
                if (f.statType == 2) return
                f.statType = 2
                b.labelCount.isSelected = false
                b.labelMax.isSelected = false
                b.labelMin.isSelected = true
                when (ViewStateMapper.map(f.tabIndex)) {
                    0 -> f.refreshDayData()
                    1 -> f.refreshWeekData()
                    2 -> f.refreshMonthData()
                    3 -> f.refreshYearData()
                }
            }

            // ===== 日历左右翻页与周导航 =====
            1 -> {
                // 下一周按钮
                if (!f.busy) {
                    // busy is set before any work and cleared at the end, so repeated clicks
                    // cannot run this branch again while it is already running.
                    f.busy = true
                    val selector = f.weekSelector
                    // The offset is capped at 0, so moving to the next week never passes offset 0.
                    // For example, -2 becomes -1, while 0 stays 0.
                    selector.weekOffset = min(selector.weekOffset + 1, 0)
                    val data = selector.getWeek()
                    // A null week updates no label and loads no stats, but busy is still cleared
                    // below.
                    if (data != null) {
                        val isCur = data.isCurrent
                        val date = data.formatDate
                        // The current week updates the fragment's date title and turns on the
                        // this-week highlight. Any other week writes its date into labelNinth and
                        // turns the highlight off.
                        if (isCur) {
                            f.setDateTitle(date)
                            f.setThisWeekHighlight(true)
                        } else {
                            b.labelNinth.text = date
                            f.setThisWeekHighlight(false)
                        }
                        // The weekly stats are reloaded only after the labels and highlight match
                        // the new offset.
                        f.loadWeeklyStats(false)
                    }
                    // busy is cleared in a coroutine on the fragment's lifecycleScope rather than
                    // on the spot; this is the same step the other navigation branches use.
                    f.lifecycleScope.launch {
                        f.busy = false
                    }
                }
            }

            2 -> // 日历向前翻页
                if (!f.busy) {
                    // The previous-day text works as an enabled flag. The click has effect only
                    // when its alpha is exactly 1.0f, so at any other alpha (for example 0.5f)
                    // busy is never set and the calendar does not move.
                    if (b.totalsPanel.prevDayText.alpha == 1.0f) {
                        f.busy = true
                        // false selects the adjacent day backward, and the next-day branch passes
                        // true.
                        b.calendarView.selectAdjacentDay(false)
                        f.lifecycleScope.launch {
                            f.busy = false
                        }
                    }
                }

            3 -> // 日历向后翻页
                if (!f.busy) {
                    if (b.totalsPanel.nextDayText.alpha == 1.0f) {
                        f.busy = true
                        b.calendarView.selectAdjacentDay(true)
                        f.lifecycleScope.launch {
                            f.busy = false
                        }
                    }
                }

            // ===== 折线图上一个/下一个数据点导航 =====
            4 -> { // 上一个数据点
                if (!f.busy) {
                    // Like the calendar buttons, chart navigation runs only when the matching
                    // arrow text on secondChartPanel is fully opaque.
                    if (b.secondChartPanel.prevDayText.alpha == 1.0f) {
                        f.busy = true
                        // With no stored highlight there is no point to step from, so only the
                        // busy reset below runs.
                        f.highlightEntry?.let { hl ->
                            val chart = b.secondLineChart
                            val data = chart.data
                            val currentEntry = data.getEntryForHighlight(hl)
                            val set = data.getDataSetByIndex(hl.dataSetIndex)
                            // The target is the entry just before the highlighted one in the same
                            // data set. At index 0 the target is -1, so nothing moves.
                            val targetIndex = set.getEntryIndex(currentEntry) - 1
                            if (targetIndex >= 0) {
                                val newEntry = set.getEntryForIndex(targetIndex)
                                // The new highlight is chosen by the entry's x and y values, not
                                // by its index.
                                chart.highlightValue(newEntry.x, newEntry.y)
                                // Visible bounds are read after highlighting, so the chart pans
                                // only when the new point is off screen.
                                val minX = chart.lowestVisibleX
                                val maxX = chart.highestVisibleX
                                val newX = newEntry.x
                                // 目标点不在可见范围内时平移图表
                                if (newX < minX || newX > maxX) {
                                    // The view moves so its left edge is 3.0001 x-units before the
                                    // point. For example, with 5 to 11 visible and newX equal to
                                    // 2, the left edge moves to -1.0001.
                                    chart.moveViewToX(newX - 3.0001f)
                                }
                            }
                        }
                        f.lifecycleScope.launch {
                            f.busy = false
                        }
                    }
                }
            }

            5 -> { // 下一个数据点
                if (!f.busy) {
                    if (b.secondChartPanel.nextDayText.alpha == 1.0f) {
                        f.busy = true
                        f.highlightEntry?.let { hl ->
                            val chart = b.secondLineChart
                            val data = chart.data
                            val currentEntry = data.getEntryForHighlight(hl)
                            val set = data.getDataSetByIndex(hl.dataSetIndex)
                            // This is the mirror of the previous-point branch: it steps one entry
                            // forward in the same data set.
                            val targetIndex = set.getEntryIndex(currentEntry) + 1
                            // The upper bound is the count returned by set.entryCount; at the last
                            // entry the click changes nothing but still goes through the busy reset.
                            if (targetIndex < set.entryCount) {
                                val newEntry = set.getEntryForIndex(targetIndex)
                                chart.highlightValue(newEntry.x, newEntry.y)
                                val minX = chart.lowestVisibleX
                                val maxX = chart.highestVisibleX
                                val newX = newEntry.x
                                // 目标点不在可见范围内时平移图表
                                if (newX < minX || newX > maxX) {
                                    // With 5 to 11 visible and newX equal to 12, the left edge
                                    // moves to 8.9999, which brings the point back into view.
                                    chart.moveViewToX(newX - 3.0001f)
                                }
                            }
                        }
                        f.lifecycleScope.launch {
                            f.busy = false
                        }
                    }
                }
            }

            else -> // 上一周按钮
                if (!f.busy) {
                    // This branch serves every code not matched above, and here it steps to the
                    // previous week.
                    f.busy = true
                    val selector = f.weekSelector
                    // Unlike the next-week branch, the offset has no lower bound, so each click
                    // goes one more week into the past, for example from -3 to -4.
                    selector.weekOffset = selector.weekOffset - 1
                    val data = selector.getWeek()
                    // An earlier week is never the current one in this branch, so the date always
                    // goes to labelNinth and the highlight is turned off.
                    if (data != null) {
                        b.labelNinth.text = data.formatDate
                        f.setThisWeekHighlight(false)
                        f.loadWeeklyStats(false)
                    }
                    // As in the other navigation branches, busy is cleared in a coroutine even
                    // when getWeek returned null.
                    f.lifecycleScope.launch {
                        f.busy = false
                    }
                }
        }
    }

}
