/*
 * Handles a tap on a day cell by finding the previously selected cell and reporting the tapped day
 * through the adapter's onDayClick. When the tapped day is in the displayed month, the old and new
 * cells are restyled directly rather than rebuilt. Tapping the already selected day reports it
 * again only if it lies outside the displayed month, and days that fail isSelectable are ignored.
 * The today shortcut is hidden while today itself is selected.
 */
package app.ui

import android.view.View
import com.rentelio.veldavel.ui.view.CustomCalendarView
import java.util.Calendar

internal class DateCellClickListener(
    private val adapter: CustomCalendarView.DayAdapter,
    private val position: Int,
    private val calendarView: CustomCalendarView,
    private val dateInfo: CalendarDay,
    private val holder: CustomCalendarView.DayAdapter.DayViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Matches the view's selectedYear, selectedMonth and selectedDay against the adapter's
        // days; the result is -1 when the selection is not on this page.
        val oldSelectedPosition = adapter.days.indexOfFirst {
            it.year == calendarView.selectedYear && it.month == calendarView.selectedMonth && it.day == calendarView.selectedDay
        }

        val dx = calendarView
        val currentCal = dx.calendar
        val currentMonth = dateInfo.month
        val currentYear = dateInfo.year
        val isMonthChanged =
            (currentCal.get(Calendar.YEAR) != currentYear || currentCal[Calendar.MONTH] != currentMonth)
        if (oldSelectedPosition == position) { // clicked on same day
            if (isMonthChanged) {
                // Report the day again only when it lies outside the displayed month
                adapter.onDayClick.invoke(dateInfo)
            }
            return
        }

        // Ignore days that cannot be selected
        if (!CustomCalendarView.isSelectable(dx, dateInfo)) return

        // Year and month are read before onDayClick runs, so the check below compares against the
        // page shown when the cell was tapped.
        val yearCompare: Int = currentCal.get(Calendar.YEAR)
        val monthCompare: Int = currentCal.get(Calendar.MONTH)
        adapter.onDayClick.invoke(dateInfo)

        // Restyling happens only for days of the displayed month; a tapped day from a neighbouring
        // month gets no restyling here.
        if (yearCompare == currentYear && monthCompare == currentMonth) {
            // The old cell may be off-screen, in which case findViewHolderForAdapterPosition gives
            // null and its reset is skipped.
            if (oldSelectedPosition >= 0 && oldSelectedPosition < adapter.itemCount) {
                val oldSelectedPositionHolder = dx.calendarRv
                    .findViewHolderForAdapterPosition(oldSelectedPosition) as? CustomCalendarView.DayAdapter.DayViewHolder
                val oldSelectedDate: CalendarDay = adapter.days.get(oldSelectedPosition)
                oldSelectedPositionHolder?.let {
                    it.backgroundView?.background = null
                    // Colors are restored in priority order: today first, then days outside the
                    // month, then unselectable days, then the default.
                    if (CustomCalendarView.isToday(dx, oldSelectedDate)) { // Previously selected date is today
                        it.dayText?.setTextColor(CustomCalendarView.getTodayTextColor(dx))
                        it.subText?.setTextColor(CustomCalendarView.getTodayTextColor(dx))
                    } else if (!oldSelectedDate.isCurrentMonth) { // Date outside the displayed month
                        it.dayText?.setTextColor(CustomCalendarView.getOtherTextColor(dx))
                    } else if (!CustomCalendarView.isSelectable(dx, oldSelectedDate)) { // Date cannot be selected
                        it.dayText?.setTextColor(CustomCalendarView.getDisabledTextColor(dx))
                    } else {
                        it.dayText?.setTextColor(CustomCalendarView.getDefaultTextColor(dx))
                    }
                }

            }

            val selectedTextColor = dx.selectedTextColor
            holder.dayText?.setTextColor(selectedTextColor)
            holder.backgroundView?.background = CustomCalendarView.getSelectedBackground(dx)
            if (CustomCalendarView.isToday(dx, dateInfo)) { // Today's second text also takes the selected color
                holder.subText?.setTextColor(selectedTextColor)
            }
            if (dateInfo.isCurrentMonth && CustomCalendarView.isToday(dx, dateInfo)) { // Today is selected, hide the today shortcut
                dx.llToday.visibility = View.INVISIBLE
            } else {
                dx.llToday.visibility = View.VISIBLE
            }
        }
    }
}
