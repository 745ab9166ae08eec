package com.rentelio.veldavel.ui.view

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.CalendarDay
import app.ui.CalendarNavClickListener
import app.ui.DateCellClickListener
import app.ui.DateSelectedAction
import app.ui.DefaultTextColorProvider
import app.ui.DisabledTextColorProvider
import app.ui.EventDotDrawableProvider
import app.ui.LoadingViewFactory
import app.ui.MonthPickerDialog
import app.ui.MonthYearChangeAction
import app.ui.NextMonthClickAction
import app.ui.OtherTextColorProvider
import app.ui.PrevMonthClickAction
import app.ui.TodayTextColorProvider
import com.rentelio.veldavel.R
import unnamed.DateFormatter
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * The statistics tab's calendar: a month grid, or one week when [isMonthMode] is off. Days after
 * today can't be picked; the days given to [setEventDates] get a dot; a tapped day is reported
 * through [onDateSelected]. The header pages back and forth, opens a year/month picker and jumps to
 * today; a horizontal swipe over the days pages too.
 */
class CustomCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The page shown: its month, or in week mode its week. */
    val calendar: Calendar = Calendar.getInstance()
    var selectedYear = calendar.get(Calendar.YEAR)
    var selectedMonth = calendar.get(Calendar.MONTH)
    var selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
    var selectedTextColor = Color.WHITE
    var isMonthMode = true
        set(value) {
            field = value
            // A mode change redraws at once from the day in calendar.
            refreshCalendar(0)
        }
    var navigationEnabled = true
    var onDateSelected: ((Date) -> Unit)? = null

    /** The form of the dates given to [setEventDates]. */
    val dateFormatHolder: ThreadLocal<DateFormat> = object : ThreadLocal<DateFormat>() {
        // SimpleDateFormat isn't thread-safe, so each thread gets its own. Locale.US keeps the
        // digits ASCII.
        override fun initialValue(): DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
    private val eventDates = HashSet<String>()

    private val todayTextColor by lazy(TodayTextColorProvider(context))
    private val otherTextColor by lazy(OtherTextColorProvider(context))
    private val disabledTextColor by lazy(DisabledTextColorProvider(context))
    private val defaultTextColor by lazy(DefaultTextColorProvider(context))
    private val eventDot by lazy(EventDotDrawableProvider(context))
    private val loadingView by lazy(LoadingViewFactory(context, this))
    private val selectedBackground: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.calendar_selected_bg) }

    val prevBtn: View
    val nextBtn: View
    val llToday: View
    val calendarRv: RecyclerView
    private val titleText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_custom_calendar, this, true)
        prevBtn = findViewById(R.id.iv_prev)
        nextBtn = findViewById(R.id.iv_next)
        llToday = findViewById(R.id.ll_today)
        calendarRv = findViewById(R.id.calendar_rv)
        titleText = findViewById(R.id.tv_month)
        prevBtn.setOnClickListener(CalendarNavClickListener(this, 0))
        titleText.setOnClickListener(CalendarNavClickListener(this, 1))
        nextBtn.setOnClickListener(CalendarNavClickListener(this, 2))
        llToday.setOnClickListener(CalendarNavClickListener(this, 3))

        val weekNames = findViewById<LinearLayout>(R.id.ll_week_names)
        val names = DateFormatSymbols.getInstance().shortWeekdays
        for (i in 0 until 7) {
            val tv = TextView(context)
            // shortWeekdays is indexed 1 (Sunday) to 7 (Saturday); this turns the names so the row
            // starts on firstDayOfWeek. With Monday (2) first, i = 6 gives (1 + 6) % 7 + 1 = 1,
            // Sunday.
            tv.text = names[(calendar.firstDayOfWeek - 1 + i) % 7 + 1]
            tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
            tv.setTextColor(otherTextColor)
            weekNames.addView(tv, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }

        calendarRv.layoutManager = GridLayoutManager(context, 7)
        val swipe = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Mostly vertical flings are left alone. A leftward fling (negative velocity) goes
                // forward.
                if (abs(velocityX) <= abs(velocityY)) return false
                if (velocityX < 0) NextMonthClickAction(this@CustomCalendarView)() else PrevMonthClickAction(this@CustomCalendarView)()
                return true
            }
        })
        calendarRv.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                swipe.onTouchEvent(e)
                // Only watches; returning false lets taps and scrolls still reach the cells.
                return false
            }
        })
        // Shown until the first event dates arrive.
        addView(loadingView)
        refreshCalendar(0)
    }

    /**
     * Draws the page again. In week mode -1 and 1 first move it a week back or forward; any other
     * [offset] (0, or 999 after a year/month pick) draws the page that holds [calendar].
     */
    fun refreshCalendar(offset: Int) {
        // Only week mode moves here; in month mode this always redraws the page that already holds
        // calendar.
        if (!isMonthMode && (offset == -1 || offset == 1)) calendar.add(Calendar.WEEK_OF_YEAR, offset)
        val first = calendar.clone() as Calendar
        if (isMonthMode) first.set(Calendar.DAY_OF_MONTH, 1)
        // Steps back at most six days to the first day of the week, so the grid starts on a full
        // row.
        while (first.get(Calendar.DAY_OF_WEEK) != first.firstDayOfWeek) first.add(Calendar.DAY_OF_MONTH, -1)
        val count = if (isMonthMode) {
            // lead counts the days from the grid's first cell to the 1st of the month; the + 0.5
            // rounds away a 23- or 25-hour day where daylight saving changes. The total is rounded
            // up to whole weeks: with lead 3 and a 31-day month, (3 + 31 + 6) / 7 * 7 = 35 cells.
            val lead = (calendar.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }.let {
                ((it.timeInMillis - first.timeInMillis) / DAY_MILLIS + 0.5).toInt()
            }
            (lead + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7
        } else 7
        val days = ArrayList<CalendarDay>(count)
        for (i in 0 until count) {
            val y = first.get(Calendar.YEAR)
            val m = first.get(Calendar.MONTH)
            days.add(CalendarDay(y, m, first.get(Calendar.DAY_OF_MONTH),
                y == calendar.get(Calendar.YEAR) && m == calendar.get(Calendar.MONTH)))
            first.add(Calendar.DAY_OF_MONTH, 1)
        }
        titleText.text = DateFormatter.formatDate(context, calendar.timeInMillis, 7)
        // Forward only while the month (or week) ends before today, back only while it starts after
        // 1 January 2020.
        val y = calendar.get(Calendar.YEAR)
        val m = calendar.get(Calendar.MONTH)
        // order() gives every month 31 slots, so day 31 is at or past the last day of any month. A
        // month page can go forward only if it ends before today, so next is off on today's month.
        nextBtn.isEnabled = order(if (isMonthMode) CalendarDay(y, m, 31, true) else days.last()) < order(todayCell())
        prevBtn.isEnabled = order(if (isMonthMode) CalendarDay(y, m, 1, true) else days.first()) > order(CalendarDay(MIN_YEAR, 0, 1, true))
        nextBtn.alpha = if (nextBtn.isEnabled) 1f else 0.3f
        prevBtn.alpha = if (prevBtn.isEnabled) 1f else 0.3f
        val selected = CalendarDay(selectedYear, selectedMonth, selectedDay, true)
        // The today button hides only when today is selected and on this page. The copy sets
        // isCurrentMonth to match selected, so a leading or trailing cell of another month still
        // counts.
        llToday.visibility = if (isToday(this, selected) && days.any { it.copy(isCurrentMonth = true) == selected }) View.INVISIBLE else View.VISIBLE
        calendarRv.adapter = DayAdapter(days, DateSelectedAction(this))
    }

    /** Marks these days ("yyyy-MM-dd", see [dateFormatHolder]) as having records. */
    fun setEventDates(dates: List<String>) {
        eventDates.clear()
        eventDates.addAll(dates)
        // Hidden on every call, including an empty list.
        loadingView.visibility = View.GONE
        calendarRv.adapter?.notifyDataSetChanged()
    }

    /** Selects the day after ([next]) or before the selected one, as a tap on it would. */
    fun selectAdjacentDay(next: Boolean) {
        // The add rolls over months and years: 1 January minus one day is 31 December of the year
        // before.
        val c = Calendar.getInstance().apply { set(selectedYear, selectedMonth, selectedDay) }
        c.add(Calendar.DAY_OF_MONTH, if (next) 1 else -1)
        val day = CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true)
        // Moving past today is ignored, the same rule a tap follows.
        if (!isSelectable(this, day)) return
        DateSelectedAction(this)(day)
        refreshCalendar(0)
    }

    /** The days of a page; a tap goes through [DateCellClickListener] to [onDayClick]. */
    inner class DayAdapter(val days: List<CalendarDay>, val onDayClick: (CalendarDay) -> Unit) :
        RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

        inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val backgroundView: View? = view.findViewById(R.id.fl_day_bg)
            val dayText: TextView? = view.findViewById(R.id.tv_day)
            val subText: TextView? = view.findViewById(R.id.tv_day_sub)
            val dotView: ImageView? = view.findViewById(R.id.iv_event_dot)
        }

        override fun getItemCount() = days.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day, parent, false))

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            val view = this@CustomCalendarView
            val day = days[position]
            val selected = day.year == selectedYear && day.month == selectedMonth && day.day == selectedDay
            val today = isToday(view, day)
            holder.dayText?.text = day.day.toString()
            holder.subText?.text = if (today) context.getString(R.string.today) else ""
            holder.backgroundView?.background = if (selected) selectedBackground else null
            holder.dayText?.setTextColor(
                when {
                    selected -> selectedTextColor
                    today -> todayTextColor
                    !day.isCurrentMonth -> otherTextColor
                    !isSelectable(view, day) -> disabledTextColor
                    else -> defaultTextColor
                }
            )
            holder.subText?.setTextColor(if (selected) selectedTextColor else todayTextColor)
            val date = Calendar.getInstance().apply { set(day.year, day.month, day.day) }.time
            holder.dotView?.setImageDrawable(eventDot)
            // Must give the exact strings passed to setEventDates, zero-padded, e.g. "2024-03-05";
            // a date in any other form never gets a dot.
            holder.dotView?.visibility = if (dateFormatHolder.get()!!.format(date) in eventDates) View.VISIBLE else View.INVISIBLE
            // Set on every bind, because recycled holders would otherwise keep another day's
            // listener.
            holder.itemView.setOnClickListener(DateCellClickListener(this, position, view, day, holder))
        }
    }

    companion object {
        private const val MIN_YEAR = 2020
        /**
         * A Double, so the division above keeps its fraction for rounding.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000.0

        /** Opens the year/month picker; the month picked is shown. */
        fun pickYearMonth(view: CustomCalendarView) {
            var ctx = view.context
            // Unwraps ContextWrappers until it finds the activity; with none, no picker opens.
            while (ctx !is FragmentActivity && ctx is ContextWrapper) ctx = ctx.baseContext
            val activity = ctx as? FragmentActivity ?: return
            val dialog = MonthPickerDialog()
            dialog.arguments = bundleOf(
                "isMaxCurrentMonth" to true,
                "beforeOrAfterMaxYear" to 0,
                "current_year" to view.calendar.get(Calendar.YEAR),
                "current_month" to view.calendar.get(Calendar.MONTH) + 1,
                "title" to view.context.getString(R.string.calendar_pick_month)
            )
            dialog.onMonthSelected = MonthYearChangeAction(view)
            dialog.show(activity.supportFragmentManager, "monthPicker")
        }

        /** Selects today and shows its page. */
        fun onTodayClick(view: CustomCalendarView) {
            DateSelectedAction(view)(todayCell())
            view.calendar.time = Date()
            view.refreshCalendar(0)
        }

        private fun todayCell(): CalendarDay {
            // Read on every call, so after midnight the limits follow the new day.
            val now = Calendar.getInstance()
            return CalendarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), true)
        }

        /** A number that orders days by date. */
        private fun order(day: CalendarDay) = (day.year * 12 + day.month) * 31 + day.day

        /** A day can be picked up to today. */
        fun isSelectable(view: CustomCalendarView, day: CalendarDay) = order(day) <= order(todayCell())

        fun isToday(view: CustomCalendarView, day: CalendarDay) = order(day) == order(todayCell())

        fun getTodayTextColor(view: CustomCalendarView) = view.todayTextColor

        fun getOtherTextColor(view: CustomCalendarView) = view.otherTextColor

        fun getDisabledTextColor(view: CustomCalendarView) = view.disabledTextColor

        fun getDefaultTextColor(view: CustomCalendarView) = view.defaultTextColor

        fun getSelectedBackground(view: CustomCalendarView) = view.selectedBackground
    }
}
