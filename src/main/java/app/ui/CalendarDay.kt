package app.ui

/** One cell of CustomCalendarView; [month] counts from 0 like Calendar.MONTH. */
data class CalendarDay(val year: Int, val month: Int, val day: Int, val isCurrentMonth: Boolean)
