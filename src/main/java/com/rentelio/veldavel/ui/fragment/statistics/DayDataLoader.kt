/*
 * Converts each day key of the grouped stats into the calendar view's own date format and marks
 * those dates as event days, in the map's insertion order.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import com.rentelio.veldavel.data.model.dao.DailyStats
import app.ui.binding.StatisticsBinding
import dateutils.DateFormats
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 日视图数据加载，根据按天分组的数据填充日历的事件日期。
 */
suspend fun loadDayData(dailyDataMap: LinkedHashMap<String, MutableList<DailyStats>>, binding: StatisticsBinding) {
    val eventDaysList = mutableListOf<String>()
    dailyDataMap.keys.forEach { day ->
        var date: Date? = null
        // Keys are read as year-month-day, with month and day allowed to be unpadded.
        val sdf3 = DateFormats.of("yyyy-M-d")
        try {
            date = sdf3.parse(day)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val parsedDate: Date = date!!
        // If the holder's value is not a SimpleDateFormat, an empty string is added in that day's
        // place.
        eventDaysList.add((binding.calendarView.dateFormatHolder.get() as? SimpleDateFormat)?.format(parsedDate)?:"")
    }
    // The calendar view is updated on the main thread.
    withContext(Dispatchers.Main) {
        binding.calendarView.setEventDates(eventDaysList)
    }
}
