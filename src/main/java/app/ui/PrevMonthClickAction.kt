package app.ui

import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

/**
 * Moves the calendar one page back, if the previous button is enabled and navigation is allowed.
 */
internal class PrevMonthClickAction(private val calendarView: CustomCalendarView) : () -> Unit {
    override fun invoke() {
        // Both checks must pass; a disabled button also blocks this path even when navigation is
        // allowed.
        if (!calendarView.prevBtn.isEnabled) return  // Button is disabled
        if (!calendarView.navigationEnabled) return  // Navigation is disabled
        // Month mode changes the stored month and redraws with offset 0; week mode passes -1 to
        // page back.
        if (calendarView.isMonthMode) {
            calendarView.calendar.add(Calendar.MONTH, -1)
            calendarView.refreshCalendar(0)
        } else {
            calendarView.refreshCalendar(-1)
        }
    }
}
