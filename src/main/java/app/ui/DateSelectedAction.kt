package app.ui

import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

/**
 * Action invoked when a date is selected.
 *
 * Stores the selected date in the calendar view, reports it through `onDateSelected`
 * and redraws the calendar when the selection moved to another month.
 */
internal class DateSelectedAction(private val calendarView: CustomCalendarView) :
    (CalendarDay) -> Unit {
    override fun invoke(dateInfo: CalendarDay) {
        val cal = calendarView.calendar
        val newYear: Int = dateInfo.year
        val newMonth: Int = dateInfo.month
        val newDay: Int = dateInfo.day
        // Compared before the calendar is changed below, which would otherwise hide the month
        // change.
        val monthChanged = cal.get(Calendar.YEAR) != newYear || cal[Calendar.MONTH] != newMonth

        // Update state
        calendarView.selectedYear = newYear
        calendarView.selectedMonth = newMonth
        calendarView.selectedDay = newDay

        // Update the main calendar instance
        cal.set(Calendar.YEAR, calendarView.selectedYear)
        cal.set(Calendar.MONTH, calendarView.selectedMonth)
        // Year, month and day are set one by one; the stored calendar keeps its time of day.
        cal.set(Calendar.DAY_OF_MONTH, calendarView.selectedDay)

        // Selected date at the start of the day
        val selectedDate = Calendar.getInstance()
            .apply { set(dateInfo.year, dateInfo.month, dateInfo.day, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.time

        // Invoke the callback
        calendarView.onDateSelected?.invoke(selectedDate)

        // Redraw when the selection moved to another month
        if (monthChanged) {
            // Offset 0 redraws the page now holding the stored date.
            calendarView.refreshCalendar(0)
        }
    }
}
