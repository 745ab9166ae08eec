/*
 * Reacts to a picked date: stores it as an unpadded year-month-day string, shows it in the totals
 * panel only when the fragment has a context, and redraws the daily records. The next-day label
 * drops to half opacity when the date is today. The previous-day label does the same when the
 * date's seconds are at or before the value parseDateToSeconds returns for the fragment's
 * first-year string.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import android.text.format.DateUtils
import common.ToastUtils
import dateutils.DateFormats
import unnamed.DateFormatter
import java.util.Date

class DateSelectedHandler(private val fragment: StatisticsFragment) : Function1<Date, Unit> {
    override fun invoke(date: Date) {
        val format = DateFormats.of("yyyy-M-d").format(date)
        fragment.selectedDate = format

        val context = fragment.getContext()

        if (context != null) {
            var view = fragment.binding?.totalsPanel
            val timeInMillis: Long = date.getTime()
            view?.dateText?.text = DateFormatter.formatDate(context, timeInMillis, 3)
        }

        fragment.showDailyRecords()

        if (DateUtils.isToday(date.getTime())) {
            fragment.binding?.totalsPanel?.nextDayText?.setAlpha(0.5f)
        } else {
            fragment.binding?.totalsPanel?.nextDayText?.setAlpha(1f)
        }

        val newDate: Long =
            ToastUtils.parseDateToSeconds(fragment.firstYear + "-1-1}", "yyyy-M-d")

        if (date.getTime() / 1000 <= newDate) {
            fragment.binding?.totalsPanel?.prevDayText?.alpha = 0.5f
        } else {
            fragment.binding?.totalsPanel?.prevDayText?.alpha = 1f
        }
    }
}
