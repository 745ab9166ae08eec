/*
 * Builds per-day statistics for one month by grouping the DAO's daily rows by date string and
 * fetching the records for those dates. It attaches them to each day's first row and delivers the
 * map on the main dispatcher.
 */
package app.statistics2

import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import common.ToastUtils
import com.rentelio.veldavel.data.model.dao.DailyStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MonthlyDetailStatsCoroutine(
    private val viewModel: RecordViewModel,
    private val month: String,
    private val scale: Float,
    private val callback: (Map<String, List<DailyStats>>) -> Unit
) {

    suspend operator fun invoke() {
        val dayStats = viewModel.recordDao.getMonthDayStats(month, scale)

        // 把DailyStats按照date字段分组
        val statsMap = dayStats.groupBy { it.date }.toMutableMap()
        val records = viewModel.recordDao.getRecordsByDates(statsMap.keys.toList())
        // Timestamps are in seconds, hence the multiply by 1000. The unpadded yyyy-M-d key must
        // equal a DailyStats date exactly, or that date's records are dropped.
        val recordsMap = records.groupBy { ToastUtils.formatDate("yyyy-M-d", it.date * 1000) }
        recordsMap.forEach { (date, list) ->
            // 设置到statsMap对应的DailyStats对象
            statsMap[date]?.takeIf { it.isNotEmpty() }?.get(0)?.list = list.toMutableList()
        }
        withContext(Dispatchers.Main) {
            callback(statsMap)
        }
    }
}
