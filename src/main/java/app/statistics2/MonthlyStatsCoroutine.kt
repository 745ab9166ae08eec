/*
 * Fetches a year's monthly stats, scaled by scale, and groups them by the text before the first
 * dash in each month string. A month string without a dash becomes a key whole. The map is then
 * delivered on the main dispatcher.
 */
package app.statistics2

import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import com.rentelio.veldavel.data.model.dao.MonthlyStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MonthlyStatsCoroutine(
    private val viewModel: RecordViewModel,
    private val year: String,
    private val scale: Float,
    private val callback: (Map<String, List<MonthlyStats>>) -> Unit
) {

    suspend operator fun invoke() {
        val statsList = viewModel.recordDao.getMonthlyStats(year, scale)

        // 把statsList按照month字段中年份进行分组，转换为Map<String, List<MonthlyStats>>对象
        val statsMap = statsList.groupBy { it.month.split('-').first() }

        withContext(Dispatchers.Main) {
            callback(statsMap)
        }
    }
}
