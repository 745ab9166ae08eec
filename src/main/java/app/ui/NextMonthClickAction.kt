package app.ui

import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

/**
 * Moves the calendar one page forward, if the next button is enabled and navigation is allowed.
 */
internal class NextMonthClickAction(private val calendarView: CustomCalendarView) : () -> Unit {
    override fun invoke() {
        // Mirror of the previous action: a disabled button or blocked navigation stops paging.
        if (!calendarView.nextBtn.isEnabled) return  // Button is disabled
        if (!calendarView.navigationEnabled) return  // Navigation is disabled
        // Week mode passes 1 to page forward.
        if (calendarView.isMonthMode) {
            calendarView.calendar.add(Calendar.MONTH, 1)
            calendarView.refreshCalendar(0)
        } else {
            calendarView.refreshCalendar(1)
        }
    }
}
