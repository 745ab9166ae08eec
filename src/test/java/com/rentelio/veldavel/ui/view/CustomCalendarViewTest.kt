/*
 * Runs CustomCalendarView inside a themed FragmentActivity under Robolectric. It shows June 2024
 * with records on the 3rd and the 15th, lays out the day grid by hand, and checks the record dots,
 * the month title and the date a tap reports. It then steps the selection forward one day. Last,
 * it moves the view and its selection to today and checks that stepping forward reports no date.
 */
package com.rentelio.veldavel.ui.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CustomCalendarViewTest {
    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun daysWithRecordsAreMarkedAndATappedDayIsReported() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme goes on before setup(), which creates and resumes the activity, so views built
        // afterwards can resolve AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val calendar = CustomCalendarView(activity)
        activity.setContentView(calendar, ViewGroup.LayoutParams(1080, 1600))
        // Runs the main looper's pending tasks so that work posted while attaching the view
        // finishes before the calendar is changed.
        shadowOf(Looper.getMainLooper()).idle()

        // Shown on the month of 15 June 2024, with records on the 3rd and the 15th.
        calendar.calendar.set(2024, Calendar.JUNE, 15)
        calendar.refreshCalendar(0)
        calendar.setEventDates(listOf("2024-06-03", "2024-06-15"))
        val rv = calendar.calendarRv
        // The RecyclerView is measured and laid out by hand, 1080 px wide and at most 1600 px
        // high, so view holders exist for findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val adapter = rv.adapter as CustomCalendarView.DayAdapter

        // isCurrentMonth skips grid cells from the neighbouring months. A day that is not shown
        // gives index -1, so the lookup returns no holder and the cast throws.
        fun holder(day: Int) = rv.findViewHolderForAdapterPosition(
            adapter.days.indexOfFirst { it.isCurrentMonth && it.day == day }
        ) as CustomCalendarView.DayAdapter.DayViewHolder
        assertEquals(View.VISIBLE, holder(3).dotView!!.visibility)
        assertEquals(View.VISIBLE, holder(15).dotView!!.visibility)
        // The 4th has no record, so its dot is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, holder(4).dotView!!.visibility)
        assertEquals("June 2024", activity.findViewById<android.widget.TextView>(R.id.tv_month).text.toString())

        var picked: Date? = null
        calendar.onDateSelected = { picked = it }
        holder(3).itemView.performClick()
        assertEquals("2024-06-03", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked!!))
        assertEquals(3, calendar.selectedDay)
        // The tapped cell is repainted in selectedTextColor.
        assertEquals(calendar.selectedTextColor, holder(3).dayText!!.currentTextColor)

        // The next-day arrow moves the selection on; a day after today is refused.
        calendar.selectAdjacentDay(true)
        assertEquals("2024-06-04", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(picked!!))
        picked = null
        // The view and its selection move to today, so a step forward would land on tomorrow.
        val today = Calendar.getInstance()
        calendar.calendar.time = today.time
        calendar.refreshCalendar(0)
        calendar.selectedYear = today.get(Calendar.YEAR)
        calendar.selectedMonth = today.get(Calendar.MONTH)
        calendar.selectedDay = today.get(Calendar.DAY_OF_MONTH)
        calendar.selectAdjacentDay(true)
        // Null means the callback never ran for the refused day.
        assertNull(picked)
    }
}
