/*
 * After a one-second wait, switches to the main thread and picks a branch by mapping the
 * fragment's tab index. Each branch empties that view's caches before calling the fragment's
 * loaders, and the week branch also handles having no week.
 */
package app.statistics

import app.ui.binding.StatisticsBinding
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ViewStateMapper

// Waits briefly, then clears the cached data of the current tab and reloads it on the main thread.
suspend fun recyclerReloadJob(_fragment: StatisticsFragment, binding: StatisticsBinding) {
    delay(1000)
    withContext(Dispatchers.Main) {
        // Mapped values other than 0 to 3 fall through with nothing cleared or loaded.
        when (ViewStateMapper.map(_fragment.tabIndex)) {
            0 -> {
                _fragment.dailyStatsByDate?.clear()
                _fragment.recordsCache.clear()
                _fragment.loadDailyStats()
            }
            1 -> {
                _fragment.weeklyStatsCache.clear()
                // weekOffset goes back to 0 before updateWeek, and week is read only afterwards,
                // so the highlight and label follow the recomputed week.
                _fragment.weekSelector.weekOffset = 0
                _fragment.weekSelector.updateWeek()
                val currentWeek = _fragment.weekSelector.week
                if (currentWeek != null) {
                    _fragment.setThisWeekHighlight(currentWeek.isCurrent)
                    _fragment.updateWeekView(currentWeek.formatDate)
                    _fragment.loadWeeklyStats(false)
                } else {
                    // With no week, the data is hidden and the refresh indicator is stopped here,
                    // since no load is started in this case.
                    _fragment.showWeekData(false)
                    binding.refreshLayout.isRefreshing = false
                }
            }
            2 -> {
                _fragment.monthlyStatsCache.clear()
                _fragment.dailyStatsCache.clear()
                _fragment.loadMonthlyStats()
            }
            3 -> {
                _fragment.loadYearlyStats()
                val year = _fragment.selectedYear.toString()
                _fragment.yearStatsCache.clear()
                _fragment.loadMonthlyStatsForYear(year)
            }
        }
    }
}
