/*
 * Applies a picked year and 1-based month to the calendar, moving to day 1 and refreshing with 999
 * only when either value differs from the shown page.
 */
package app.ui

import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

internal class MonthYearChangeAction(private val calendarView: CustomCalendarView) :
    (Int, Int) -> Unit {
    override fun invoke(newYear: Int, newMonth: Int) {
        val currentCalendarView = calendarView
        val currentCalField = currentCalendarView.calendar
        val currentYearField = currentCalField.get(Calendar.YEAR)
        // Months are counted from 1 here
        val currentMonthField = currentCalField.get(Calendar.MONTH) + 1

        if (newYear != currentYearField || newMonth != currentMonthField) {
            currentCalField.set(Calendar.YEAR, newYear)
            currentCalField.set(Calendar.MONTH, newMonth - 1)

            // Starting at day 1 means a day such as 31 cannot push a shorter month into the next
            // one.
            currentCalField.set(Calendar.DAY_OF_MONTH, 1)

            currentCalendarView.refreshCalendar(999)
        }
    }
}
