package app.statistics

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.dao.DailyStats
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlin.jvm.internal.Lambda

class MonthDataCallback(
    private val _fragment: StatisticsFragment
) : Lambda<kotlin.Unit>(1), Function1<Map<String, List<DailyStats>>, kotlin.Unit> {

    // The cache key is the selectedYear and selectedMonth of the request, made with this callback,
    // not of the time the data arrives.
    private val cacheKey = _fragment.getString(
        R.string.record_year_month,
        _fragment.selectedYear,
        _fragment.selectedMonth
    )

    override fun invoke(data: Map<String, List<DailyStats>>) {
        _fragment.dailyStatsCache[cacheKey] = data
        // The chart is redrawn only while tab 3 shows this month; otherwise the data just waits in
        // the cache.
        if (_fragment.tabIndex == 3 && cacheKey == _fragment.getString(R.string.record_year_month, _fragment.selectedYear, _fragment.selectedMonth)) _fragment.updateMonthChart(data)
    }
}
