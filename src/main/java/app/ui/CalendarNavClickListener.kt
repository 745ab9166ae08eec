/*
 * Handles clicks on the calendar header, chosen by kind: 0 goes back one page, 2 goes forward, 1
 * opens the year-month picker and any other value jumps to today.
 */
package app.ui

import android.view.View
import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

internal class CalendarNavClickListener(
    private val calendarView: CustomCalendarView,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The navigationEnabled check applies only to kinds 0 and 2.
        when (kind) {
            0 -> {
                if (!calendarView.navigationEnabled) return
                // In month mode the shared calendar moves one month and is refreshed with 0;
                // otherwise -1 is passed to refreshCalendar instead.
                if (calendarView.isMonthMode) {
                    calendarView.calendar.add(Calendar.MONTH, -1)
                    calendarView.refreshCalendar(0)
                } else {
                    calendarView.refreshCalendar(-1)
                }
            }
            1 -> CustomCalendarView.pickYearMonth(calendarView)
            2 -> {
                if (!calendarView.navigationEnabled) return

                if (calendarView.isMonthMode) {
                    calendarView.calendar.add(Calendar.MONTH, 1)
                    calendarView.refreshCalendar(0)
                } else {
                    calendarView.refreshCalendar(1)
                }
            }
            else -> CustomCalendarView.onTodayClick(calendarView)
        }
    }
}
