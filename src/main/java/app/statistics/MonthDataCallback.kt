package app.statistics

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.dao.DailyStats
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlin.jvm.internal.Lambda

class MonthDataCallback(
    private val _fragment: StatisticsFragment
) : Lambda<kotlin.Unit>(1), Function1<Map<String, List<DailyStats>>, kotlin.Unit> {

    override fun invoke(data: Map<String, List<DailyStats>>) {
        // The cache key comes from the current selectedYear and selectedMonth, not from the
        // request that produced the data.
        val cacheKey = _fragment.getString(
            R.string.record_year_month,
            _fragment.selectedYear,
            _fragment.selectedMonth
        )
        _fragment.dailyStatsCache[cacheKey] = data
        // The chart is redrawn only while tab 3 is showing; otherwise the data just waits in the
        // cache.
        if (_fragment.tabIndex == 3) _fragment.updateMonthChart(data)
    }
}
