package com.rentelio.veldavel.ui.fragment.statistics

import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.descendants
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseFragment
import app.custom.PickerRefreshListener
import app.statistics.CachedListCallback
import app.statistics.ChartSelectionHandler
import app.statistics.IntAxisFormatter
import app.statistics.MinutesAxisFormatter
import app.statistics.MonthDataCallback
import app.statistics.RoundedBarRenderer
import app.statistics.ScrollAnimationListener
import app.statistics.StatisticsClickListener
import app.statistics.StatisticsLayoutListener
import app.statistics.WeekSelector
import app.statistics.WeekXAxisRenderer
import app.statistics.YearMonthSelectedCallback
import app.statistics.recyclerReloadJob
import app.statistics.resetClickFlagAfterMonthPicker
import app.statistics.resetClickFlagAfterYearPicker
import app.statistics.resetStartingActivityAfterRecordSheet
import app.statistics2.AddRecordSheetDialog
import app.statistics2.RecordViewModelFactory
import app.statistics3.MonthTotalsAdapter
import app.statistics3.StatisticsAdapter
import app.ui.MonthPickerDialog
import app.ui.SinglePickerDialog
import app.ui.binding.StatisticsBinding
import app.ui.binding.TotalsBinding
import app.veldavel.CapacityUnitUtils
import app.veldavel.TextFormatUtils
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.CapacityUnit
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.dao.DailyStats
import com.rentelio.veldavel.data.model.dao.MonthlyStats
import com.rentelio.veldavel.data.model.dao.WeekStats
import com.rentelio.veldavel.data.model.dao.YearlyStats
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import common.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import statistics.CustomBarEntry
import unnamed.DateFormatter
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * The statistics tab (MainActivity's second page and StatisticsActivity's content): day, week,
 * month and year views of the stored records. StatisticsClickListener switches the views and calls
 * back here; the loads run through the activity's RecordViewModel and answer on the main thread.
 * Amounts show in the capacity unit of the settings; a CapacityUnit event switches it.
 */
class StatisticsFragment : BaseFragment<StatisticsBinding>(StatisticsBinding::inflate) {

    /**
     * Scoped to the activity's store and creation extras, so the fragment and its activity share
     * one RecordViewModel; the factory gives it the Application.
     */
    private val recordViewModel: RecordViewModel by createViewModelLazy(
        RecordViewModel::class, ActivityViewModelStoreSupplier(this), ActivityCreationExtrasSupplier(this)
    ) { RecordViewModelFactory(requireActivity().application) }

    /** The open view: 1 day, 2 week, 3 month, 4 year; 0 before the first is opened. */
    var tabIndex = 0

    /** What the week bars and the month line show: 0 the total, 1 the left side, 2 the right side. */
    var statType = 0

    /** The day of the day view, "yyyy-M-d" without padding. */
    var selectedDate = ""
    /**
     * The year of the month and year views; the year picker sets it to firstYear plus the picked
     * index.
     */
    var selectedYear = Calendar.getInstance().get(Calendar.YEAR)

    /** The month of the month view, 1..12. */
    var selectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

    /** The day picked on the month line (1-based), -1 for none; [highlightEntry] is its highlight. */
    var highlightIndex = -1
    var highlightEntry: Highlight? = null

    /** The bar picked on the week chart (0 = Monday), -1 for none. */
    var selectedEntryIndex = -1

    /** Tap throttles: a view switch runs, a picker opens, a delete dialog is open. */
    var busy = false
    var clickFlag = false
    var deleteGuard = false

    /** Set while the day statistics load. */
    var dayLoading = false

    /** How far the page scrolls before the record list scrolls, in the day and month views (0 until measured). */
    var dayHeaderHeight = 0
    @JvmField
    var monthHeaderHeight = 0

    /** The record list's height in the day and month views, and in the year view. */
    @JvmField
    var listMaxHeight = 0
    @JvmField
    var yearListMaxHeight = 0

    /** OffsetLayoutListener's offsets: one added to the view tops (nothing sets it), and the tab layout's. */
    @JvmField
    var extraHeaderOffset = 0
    @JvmField
    var tabLayoutOffset = 0

    /** The label count of the day chart's y axis; its maximum is rounded to fit it. */
    val axisDivisions = 5
    var highlightColor = Color.WHITE

    /** The capacity unit's label, "ml" or "oz". */
    var unitLabel = ""

    /** Monday to Sunday: the week bars' labels. */
    val weekDayNames: List<String> = DateFormatSymbols.getInstance().shortWeekdays.let { names ->
        listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
            Calendar.SATURDAY, Calendar.SUNDAY).map { names[it] }
    }

    /** The bars (CustomBarEntry) of the week before and of the shown week. */
    val leftEntries = ArrayList<BarEntry>()
    val rightEntries = ArrayList<BarEntry>()

    /** The first year of the records, as text: the day view's previous-day arrow dims on its 1 January. */
    val firstYear = "2020"

    /** The records of a day, by "yyyy-M-d". */
    val recordsCache = LinkedHashMap<String, List<SuckRecord>>()

    /** The day totals by "yyyy-M-d", once loaded. */
    var dailyStatsByDate: LinkedHashMap<String, MutableList<DailyStats>>? = null

    /** The days of a month with their records, by the month's R.string.record_year_month text. */
    val dailyStatsCache = LinkedHashMap<String, Map<String, List<DailyStats>>>()

    /** A month's totals, by "y-m". */
    val monthlyStatsCache = LinkedHashMap<String, MonthlyStats>()

    /** The days of the week before and of the shown week, by the shown week's start. */
    val weeklyStatsCache = LinkedHashMap<String, Pair<Map<String, List<WeekStats>>, Map<String, List<WeekStats>>>>()

    /** The months of a year, by "yyyy". */
    val yearStatsCache = LinkedHashMap<String, List<MonthlyStats>>()
    /**
     * Every year's totals; showYearTotals picks the selected year, so one load serves all years.
     */
    private var yearlyStats: List<YearlyStats>? = null

    /** The day view's records (they draw the day chart) and the month view's picked day's records. */
    lateinit var recordAdapter: StatisticsAdapter
    lateinit var monthRecordAdapter: StatisticsAdapter

    /** The year view's months. */
    lateinit var monthAdapter: MonthTotalsAdapter
    lateinit var weekSelector: WeekSelector
    lateinit var weekXAxisRenderer: WeekXAxisRenderer
    lateinit var weekBarChartRenderer: RoundedBarRenderer

    /**
     * 0 is ml, any other value oz, as CapacityUnitUtils and the CapacityUnit event give it.
     */
    private var unitType = 0

    /** What the queries divide the stored millilitres by: 1 for ml, 29.5735 for oz. */
    private val unitDiff get() = if (unitType == 0) 1f else 29.5735f
    /**
     * The month load in flight; loadJob starts no second one while it is active.
     */
    private var monthJob: Job? = null
    /**
     * False until the first onResume, so that resume doesn't reload what initViews has just
     * loaded.
     */
    private var resumed = false

    override fun initViews() {
        val b = binding ?: return
        val ctx = requireContext()
        // Registered with the view and unregistered in onDestroyView; EventBus throws when the
        // same subscriber registers twice.
        EventBus.getDefault().register(this)
        unitType = CapacityUnitUtils.getCapacityUnit(ctx)
        unitLabel = getString(if (unitType == 0) R.string.ml else R.string.oz)
        highlightColor = ContextCompat.getColor(ctx, R.color.white)
        // Only the day list gets ChartDataUpdater: its records also draw the day chart.
        recordAdapter = StatisticsAdapter(ctx, ShowDeleteDialogAction(this), RecordSelectAction(this), ChartDataUpdater(this))
        monthRecordAdapter = StatisticsAdapter(ctx, ShowDeleteDialogAction(this), RecordSelectAction(this))
        monthAdapter = MonthTotalsAdapter(ctx)
        weekSelector = WeekSelector(ctx)

        b.recordList.layoutManager = LinearLayoutManager(ctx)
        b.recordList.addOnScrollListener(ScrollAnimationListener(this))
        b.refreshLayout.setOnRefreshListener(PickerRefreshListener(this, b, 2))
        b.scrollView.setRecyclerView(b.recordList)
        b.scrollView.viewTreeObserver.addOnGlobalLayoutListener(StatisticsLayoutListener(this))
        b.scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once: the header height is measured on the first layout only.
                b.scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The day view scrolls until its totals reach the top; then the list scrolls.
                var view: View = b.totalsPanel.totalAllBox
                var top = 0
                // Adds each view's top up to scrollView, giving totalAllBox's offset inside it: a
                // top of 40 in a panel at 300 gives 340.
                while (view !== b.scrollView && view.parent is View) {
                    top += view.top
                    view = view.parent as View
                }
                dayHeaderHeight = top
                // Applied now only when the day view is open.
                if (tabIndex == 1) setFixedHeaderHeight(top)
            }
        })

        b.labelLeft.setOnClickListener(StatisticsClickListener(this, b, 0))
        b.labelSeventh.setOnClickListener(StatisticsClickListener(this, b, 6))
        b.labelValue.setOnClickListener(StatisticsClickListener(this, b, 7))
        b.labelEleventh.setOnClickListener(StatisticsClickListener(this, b, 8))
        b.labelCount.setOnClickListener(StatisticsClickListener(this, b, 9))
        b.labelMax.setOnClickListener(StatisticsClickListener(this, b, 10))
        b.labelMin.setOnClickListener(StatisticsClickListener(this, b, 11))
        b.totalsPanel.prevDayText.setOnClickListener(StatisticsClickListener(this, b, 2))
        b.totalsPanel.nextDayText.setOnClickListener(StatisticsClickListener(this, b, 3))
        b.secondChartPanel.prevDayText.setOnClickListener(StatisticsClickListener(this, b, 4))
        b.secondChartPanel.nextDayText.setOnClickListener(StatisticsClickListener(this, b, 5))
        // The third argument picks the action in StatisticsClickListener; the next arrow and its
        // label share 1, the previous ones share 12.
        b.iconNext.setOnClickListener(StatisticsClickListener(this, b, 1))
        b.labelEighth.setOnClickListener(StatisticsClickListener(this, b, 1))
        b.iconPrev.setOnClickListener(StatisticsClickListener(this, b, 12))
        b.labelRight.setOnClickListener(StatisticsClickListener(this, b, 12))
        b.clMonthDate.setOnClickListener { showMonthPicker() }
        b.clYearDate.setOnClickListener { showYearPicker() }
        b.calendarView.onDateSelected = DateSelectedHandler(this)

        // Taps don't highlight points on the day chart.
        b.lineChart.isHighlightPerTapEnabled = false
        b.lineChart.xAxis.valueFormatter = MinutesAxisFormatter()
        b.lineChart.axisLeft.valueFormatter = IntAxisFormatter()
        b.secondLineChart.axisLeft.valueFormatter = IntAxisFormatter()
        b.secondLineChart.xAxis.valueFormatter = object : ValueFormatter() {
            // x is the 0-based day index, so x = 0 is labelled 1.
            override fun getFormattedValue(value: Float) = "${value.toInt() + 1}"
        }
        b.secondLineChart.setOnChartValueSelectedListener(ChartSelectionHandler(this, b.secondLineChart))
        val barChart = b.footerPanel.barChart
        weekBarChartRenderer = RoundedBarRenderer(barChart, barChart.animator, barChart.viewPortHandler)
        barChart.renderer = weekBarChartRenderer
        weekXAxisRenderer = WeekXAxisRenderer(barChart, weekDayNames, ContextCompat.getColor(ctx, R.color.statistics_right))
        barChart.setXAxisRenderer(weekXAxisRenderer)
        // Centred labels fall between the grid lines at whole x, under a day's two bars at i + 0.3
        // and i + 0.7.
        barChart.xAxis.setCenterAxisLabels(true)
        barChart.xAxis.valueFormatter = object : ValueFormatter() {
            // Outside 0..6 the label is empty.
            override fun getFormattedValue(value: Float) = weekDayNames.getOrElse(value.toInt()) { "" }
        }
        barChart.axisLeft.valueFormatter = IntAxisFormatter()
        barChart.setOnChartValueSelectedListener(WeekBarSelectionListener(this))

        b.labelCount.isSelected = true
        // Today is picked as the calendar would pick it, then the first view opens as a tap on
        // labelLeft would.
        DateSelectedHandler(this)(Date())
        StatisticsClickListener(this, b, 0).onClick(b.labelLeft)
    }

    override fun onResume() {
        super.onResume()
        // Records saved on another screen show when the tab comes back.
        if (resumed) reloadCurrentView()
        resumed = true
    }

    override fun onDestroyView() {
        // Unregistered with the view, since the handler works on the binding.
        EventBus.getDefault().unregister(this)
        // A new view starts without a reload on its first resume.
        resumed = false
        super.onDestroyView()
    }

    /** The settings changed the capacity unit: every total is loaded again in it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCapacityUnit(event: CapacityUnit) {
        unitType = event.unitType
        unitLabel = getString(if (unitType == 0) R.string.ml else R.string.oz)
        // The adapters format their records' amounts themselves, so they get the unit too.
        recordAdapter.setUnit(unitType)
        monthRecordAdapter.setUnit(unitType)
        // The cached totals were divided by the old unit's scale, so all of them are dropped.
        reloadCurrentView()
    }

    /** Drops every loaded value and loads the open view again. */
    private fun reloadCurrentView() {
        dailyStatsByDate = null
        recordsCache.clear()
        weeklyStatsCache.clear()
        dailyStatsCache.clear()
        monthlyStatsCache.clear()
        yearStatsCache.clear()
        yearlyStats = null
        when (tabIndex) {
            1 -> loadDailyStats()
            2 -> refreshWeekData()
            3 -> {
                refreshMonthData()
                // A picked day stays picked; updateHighlight hides its panel only when none is
                // picked.
                updateHighlight()
            }
            4 -> refreshYearData()
        }
    }

    private fun showTotals(panel: TotalsBinding, total: Float, left: Float, right: Float) {
        panel.sizeText.text = TextFormatUtils.formatDecimal(total)
        panel.leftSizeText.text = TextFormatUtils.formatDecimal(left)
        panel.rightSizeText.text = TextFormatUtils.formatDecimal(right)
        panel.totalUnitText.text = unitLabel
        panel.leftUnitText.text = unitLabel
        panel.rightUnitText.text = unitLabel
    }

    /**
     * The week bars and the month line share one place on the page. As a tab, the page is built inside
     * ViewPager2's layout pass: the layout requests made then under the hidden top_layout are dropped,
     * and its ConstraintLayouts would keep a height of 0, so they are all asked for a layout again.
     */
    private fun showCharts(b: StatisticsBinding, week: Boolean, month: Boolean) {
        b.topLayout.descendants.forEach { it.requestLayout() }
        b.footerPanel.root.visibility = if (week) View.VISIBLE else View.GONE
        b.secondLineChart.visibility = if (month) View.VISIBLE else View.GONE
    }

    /** The figure [statType] picks. */
    private fun pick(total: Float, left: Float, right: Float) = when (statType) {
        1 -> left
        2 -> right
        else -> total
    }

    // ---- day view ----

    fun refreshDayData() {
        if (dailyStatsByDate == null) loadDailyStats() else showDailyRecords()
    }

    fun loadDailyStats() {
        val b = binding ?: return
        dayLoading = true
        // getDayStats loads every day at once; showDailyRecords then reads the selected day from
        // the map.
        recordViewModel.getDayStats(unitDiff, DataLoadedHandler(b, this))
    }

    /** The totals and records of [selectedDate]. */
    fun showDailyRecords() {
        val b = binding ?: return
        // A day without records shows zeros.
        val day = dailyStatsByDate?.get(selectedDate)?.firstOrNull()
        showTotals(b.totalsPanel, day?.total ?: 0f, day?.leftTotal ?: 0f, day?.rightTotal ?: 0f)
        val cached = recordsCache[selectedDate]
        if (cached != null) {
            recordAdapter.submitRecords(cached, true)
        } else {
            // The callback caches the list under the date asked for, even if selectedDate changes
            // before it answers.
            recordViewModel.getDayDetailStats(selectedDate, CachedListCallback(this, selectedDate))
        }
    }

    /** The record sheet closed: the records may have changed. */
    fun onRecordSheetClosed() = reloadCurrentView()

    // ---- week view ----

    fun refreshWeekData() {
        val b = binding ?: return
        showCharts(b, week = true, month = false)
        b.secondChartPanel.rootBox.visibility = View.GONE
        // With no week chosen, the chart is drawn with empty bars.
        val week = weekSelector.week ?: return showWeekData(false)
        updateWeekView(week.formatDate)
        setThisWeekHighlight(week.isCurrent)
        // Cached by the shown week's start as text, the key loadWeeklyStats stores under.
        if (weeklyStatsCache.containsKey(week.startDate.toString())) showWeekData(false) else loadWeeklyStats(false)
    }

    fun loadWeeklyStats(animate: Boolean) {
        val current = weekSelector.currentWeek ?: return
        val previous = weekSelector.previousWeek ?: return
        recordViewModel.getWeeklyStats(current, previous, unitDiff) { previousDays, currentDays ->
            weeklyStatsCache[current.startDate.toString()] = previousDays to currentDays
            // Drawn only if the week view still shows this week; the result is cached either way.
            if (tabIndex == 2 && weekSelector.currentWeek == current) showWeekData(animate)
            binding?.refreshLayout?.isRefreshing = false
        }
    }

    /** The bars of the shown week beside those of the week before, and the two weeks' totals. */
    fun showWeekData(animate: Boolean) {
        val b = binding ?: return
        val week = weekSelector.week
        val previous = weekSelector.previousWeek
        val data = week?.let { weeklyStatsCache[it.startDate.toString()] }
        leftEntries.clear()
        rightEntries.clear()
        var previousTotal = 0f
        var currentTotal = 0f
        for (i in 0..6) {
            // Day i of each week is looked up from that week's own start.
            val before = previous?.let { data?.first?.get(dayKey(it.startDate, i))?.firstOrNull() }
            val shown = week?.let { data?.second?.get(dayKey(it.startDate, i))?.firstOrNull() }
            // Bars 0.36 wide at i + 0.3 and i + 0.7 span i + 0.12 to i + 0.88, centred on i + 0.5.
            leftEntries.add(barEntry(i + 0.3f, before))
            rightEntries.add(barEntry(i + 0.7f, shown))
            // The week totals always add the day totals, whatever statType the bars show.
            previousTotal += before?.total ?: 0f
            currentTotal += shown?.total ?: 0f
        }
        val ctx = requireContext()
        val previousSet = BarDataSet(leftEntries, "").apply {
            setColor(ContextCompat.getColor(ctx, R.color.statistics_left))
            setDrawValues(false)
        }
        val currentSet = BarDataSet(rightEntries, "").apply {
            setColor(ContextCompat.getColor(ctx, R.color.statistics_right))
            setDrawValues(false)
        }
        val chart = b.footerPanel.barChart
        // Seven days on the x axis, 0 to 7.
        chart.xAxis.setAxisMaximum(7f)
        chart.data = BarData(previousSet, currentSet).apply { barWidth = 0.36f }
        // New data drops the picked bar.
        selectedEntryIndex = -1
        weekXAxisRenderer.selectedIndex = -1
        weekBarChartRenderer.highlightX = null
        chart.invalidate()
        b.clWeekTotalDetail.visibility = View.INVISIBLE
        b.clCompare.visibility = View.VISIBLE
        b.labelFirst.text = getString(R.string.statistics_previous_week)
        b.labelSecond.text = "${TextFormatUtils.formatDecimal(previousTotal)} $unitLabel"
        b.labelThird.text = getString(R.string.statistics_this_week)
        b.labelFourth.text = "${TextFormatUtils.formatDecimal(currentTotal)} $unitLabel"
        b.refreshLayout.isRefreshing = false
    }

    /**
     * weekStart is in seconds: day 2 from 1 700 000 000 is 1 700 172 800, times 1000 for
     * milliseconds. The key is unpadded, like selectedDate.
     */
    private fun dayKey(weekStart: Long, day: Int) = ToastUtils.formatDate("yyyy-M-d", (weekStart + day * 86400L) * 1000)

    private fun barEntry(x: Float, day: WeekStats?): CustomBarEntry {
        val total = day?.total ?: 0f
        val left = day?.leftTotal ?: 0f
        val right = day?.rightTotal ?: 0f
        // The bar height follows statType; all three figures ride along on the entry.
        return CustomBarEntry(x, pick(total, left, right), total, left, right)
    }

    fun updateWeekView(date: String) = setDateTitle(date)

    fun setDateTitle(title: String) {
        binding?.labelNinth?.text = title
    }

    /** The shown week is this week: there is no next week to go to. */
    fun setThisWeekHighlight(isThisWeek: Boolean) {
        val alpha = if (isThisWeek) 0.5f else 1f
        binding?.iconNext?.alpha = alpha
        binding?.labelEighth?.alpha = alpha
    }

    // ---- month view ----

    private fun monthKey() = "$selectedYear-$selectedMonth"

    fun refreshMonthData() {
        val b = binding ?: return
        showCharts(b, week = false, month = true)
        // Calendar months are 0-based, hence selectedMonth - 1; day 1 fixes the month.
        val time = Calendar.getInstance().apply { set(selectedYear, selectedMonth - 1, 1) }.timeInMillis
        b.labelDate.text = DateFormatter.formatDate(requireContext(), time, 7)
        showMonthTotals()
        // The days are keyed by the localized R.string.record_year_month text, the totals by
        // "y-m"; both must be cached to skip the load.
        val days = dailyStatsCache[getString(R.string.record_year_month, selectedYear, selectedMonth)]
        if (days != null && monthlyStatsCache.containsKey(monthKey())) updateMonthChart(days) else loadJob()
    }

    private fun showMonthTotals() {
        val b = binding ?: return
        val month = monthlyStatsCache[monthKey()]
        b.labelTotal.text = "${TextFormatUtils.formatDecimal(month?.total ?: 0f)} $unitLabel"
        b.labelAverage.text = getString(R.string.statistics_times, month?.count ?: 0)
    }

    /** Starts the month load unless one runs. */
    fun loadJob(): Job? {
        // isActive != true also covers the case where no job has run yet.
        if (monthJob?.isActive != true) monthJob = lifecycleScope.launch { loadMonthlyStats() }
        return monthJob
    }

    fun loadMonthlyStats() {
        val month = monthKey()
        // Two loads: the days go to MonthDataCallback, and the totals arrive in the callback
        // below.
        recordViewModel.getMonthlyDetailStats(month, unitDiff, MonthDataCallback(this))
        recordViewModel.getMonthTotals(month, unitDiff) { stats ->
            if (stats != null) monthlyStatsCache[month] = stats
            if (tabIndex == 3) showMonthTotals()
        }
    }

    /** A point a day of the month; a picked day stays picked. */
    fun updateMonthChart(data: Map<String, List<DailyStats>>) {
        val b = binding ?: return
        val chart = b.secondLineChart
        // 28..31 points: February 2024 gets 29.
        val days = Calendar.getInstance().apply { set(selectedYear, selectedMonth - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val entries = ArrayList<Entry>()
        for (x in 0 until days) {
            // Unpadded keys: the 5th of March 2024 is "2024-3-5", at x = 4.
            val day = data["$selectedYear-$selectedMonth-${x + 1}"]?.firstOrNull()
            entries.add(Entry(x.toFloat(), if (day == null) 0f else pick(day.total, day.leftTotal, day.rightTotal)))
        }
        val set = LineDataSet(entries, "").apply {
            setColor(Color.parseColor("#B47379"))
            lineWidth = 2f
            setDrawCircles(true)
            circleRadius = 4f
            setCircleColor(Color.parseColor("#B47379"))
            setDrawValues(false)
        }
        // Taps stay off while a kept highlight is restored; otherwise they are turned on below.
        chart.isHighlightPerTapEnabled = false
        chart.data = LineData(set)
        // At most seven days show at once; the rest scrolls.
        chart.setVisibleXRangeMaximum(7f)
        chart.notifyDataSetChanged()
        val kept = highlightEntry
        if (kept != null) {
            // The kept day's new value, 0 when its x is past this month's last day.
            val y = Ref.FloatRef().apply { element = entries.getOrNull(kept.x.toInt())?.y ?: 0f }
            highlightIndex = -1
            // highlightIndex is cleared before the coroutine puts the highlight back at the new
            // value.
            lifecycleScope.launch { ChartHighlightCoroutine(this@StatisticsFragment, b, y) }
        } else {
            chart.isHighlightPerTapEnabled = true
        }
        b.refreshLayout.isRefreshing = false
    }

    /** With no day picked the picked day's totals and records are hidden. */
    fun updateHighlight() {
        val b = binding ?: return
        if (highlightEntry == null) {
            b.secondChartPanel.rootBox.visibility = View.GONE
            b.secondChartPanel.prevDayText.alpha = 0.5f
            b.secondChartPanel.nextDayText.alpha = 0.5f
            monthRecordAdapter.submitRecords(emptyList(), true)
        }
    }

    /** Every chart loses its picked value (a view switch). */
    fun clearHighlight() {
        val b = binding ?: return
        highlightIndex = -1
        highlightEntry = null
        selectedEntryIndex = -1
        weekBarChartRenderer.highlightX = null
        weekXAxisRenderer.selectedIndex = -1
        b.lineChart.highlightValue(null, false)
        b.secondLineChart.highlightValue(null, false)
        b.footerPanel.barChart.highlightValue(null, false)
        updateHighlight()
    }

    private fun showMonthPicker() {
        // clickFlag blocks a second picker until resetClickFlagAfterMonthPicker clears it.
        if (clickFlag) return
        clickFlag = true
        MonthPickerDialog().apply {
            arguments = bundleOf(
                "isMaxCurrentMonth" to true,
                "current_year" to this@StatisticsFragment.selectedYear,
                "current_month" to this@StatisticsFragment.selectedMonth,
                "title" to this@StatisticsFragment.getString(R.string.calendar_pick_month)
            )
            onMonthSelected = YearMonthSelectedCallback(this@StatisticsFragment)
        }.show(childFragmentManager, "monthPicker")
        lifecycleScope.launch { resetClickFlagAfterMonthPicker(this@StatisticsFragment) }
    }

    // ---- year view ----

    fun refreshYearData() {
        val b = binding ?: return
        showCharts(b, week = false, month = false)
        b.labelTime.text = getString(R.string.record_year, selectedYear)
        val stats = yearlyStats
        // The year's totals and its months load separately; either may come from the cache.
        if (stats == null) loadYearlyStats() else showYearTotals(stats)
        val months = yearStatsCache["$selectedYear"]
        if (months == null) loadMonthlyStatsForYear("$selectedYear") else monthAdapter.submitMonths(months, unitLabel)
    }

    fun loadYearlyStats() {
        recordViewModel.getYearlyStats(unitDiff) { list ->
            yearlyStats = list
            // Always cached; shown only if the year view is still open.
            if (tabIndex == 4) showYearTotals(list)
        }
    }

    private fun showYearTotals(list: List<YearlyStats>) {
        val b = binding ?: return
        // A year without records shows zeros.
        val year = list.firstOrNull { it.year == "$selectedYear" }
        b.labelTotal.text = "${TextFormatUtils.formatDecimal(year?.total ?: 0f)} $unitLabel"
        b.labelAverage.text = getString(R.string.statistics_times, year?.count ?: 0)
    }

    fun loadMonthlyStatsForYear(year: String) {
        recordViewModel.getMonthlyStats(year, unitDiff) { map ->
            yearStatsCache[year] = map[year].orEmpty()
            // Skipped if the view or the year changed meanwhile.
            if (tabIndex == 4 && year == "$selectedYear") monthAdapter.submitMonths(map[year].orEmpty(), unitLabel)
            binding?.refreshLayout?.isRefreshing = false
        }
    }

    private fun showYearPicker() {
        if (clickFlag) return
        clickFlag = true
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // Index i stands for year firstYear + i, and the current index is the selected year
        // counted the same way.
        val years = (firstYear.toInt()..thisYear).map { getString(R.string.record_year, it) }
        SinglePickerDialog().apply {
            arguments = bundleOf(
                "options_data" to years.toTypedArray(),
                "current_index" to selectedYear - firstYear.toInt(),
                "title" to this@StatisticsFragment.getString(R.string.statistics_year)
            )
            onValueSelectedWithIndex = { _, index ->
                selectedYear = firstYear.toInt() + index
                refreshYearData()
            }
        }.show(childFragmentManager, "yearPicker")
        lifecycleScope.launch { resetClickFlagAfterYearPicker(this@StatisticsFragment) }
    }

    // ---- records ----

    fun setFixedHeaderHeight(height: Int) {
        binding?.scrollView?.setFixedHeaderInfo(height)
    }

    /** Opens the record sheet on [record]; saving it stores the changes. */
    fun showRecordSheet(record: SuckRecord) {
        // startingActivity blocks a second sheet until resetStartingActivityAfterRecordSheet
        // clears it.
        if (startingActivity) return
        startingActivity = true
        AddRecordSheetDialog().apply {
            arguments = bundleOf(
                "title" to this@StatisticsFragment.getString(R.string.record),
                "deviceName" to record.deviceName,
                "leftDeviceAddress" to record.leftMacAddress,
                "rightDeviceAddress" to record.rightMacAddress,
                "duration" to record.totalTime
            )
            suckRecord = record
            // Dismissing the sheet reloads the open view.
            onDismissCallback = ReloadAction(this@StatisticsFragment)
        }.show(childFragmentManager, "recordSheetDialog")
        lifecycleScope.launch { resetStartingActivityAfterRecordSheet(this@StatisticsFragment) }
    }

    /** Deletes [record] (the delete dialog's confirm), then loads the open view again. */
    fun deleteRecord(record: SuckRecord) {
        // Nothing reloads when nothing was deleted.
        recordViewModel.deleteRecord(record) { deleted -> if (deleted) reloadCurrentView() }
    }

    /** Pull to refresh: the open view's values are loaded again. */
    suspend fun StatisticsBinding.reloadOpenView() = recyclerReloadJob(this@StatisticsFragment, this)
}
