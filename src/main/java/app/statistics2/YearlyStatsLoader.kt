/*
 * Fetches yearly statistics for the given scale from the record DAO and passes the whole list to
 * the callback on the main dispatcher.
 */
package app.statistics2

import com.rentelio.veldavel.data.model.dao.YearlyStats
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 年度统计数据加载器。
 */
class YearlyStatsLoader(
    private val viewModel: RecordViewModel,
    private val scale: Float,
    private val callback: (List<YearlyStats>) -> Unit
) {

    suspend fun load() {
        val yearlyStats = viewModel.recordDao.getYearlyStats(scale)
        // The callback runs on the main dispatcher whatever context load is called from.
        withContext(Dispatchers.Main) {
            callback(yearlyStats)
        }
    }
}
