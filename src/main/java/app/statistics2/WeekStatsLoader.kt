/*
 * Loads per-day statistics for a current and a previous range in one query and splits the rows
 * into two maps keyed by each row's dateFormat, keeping the query's row order. It then attaches
 * each day's raw records to one stat row and hands both maps to the callback on the main
 * dispatcher.
 */
package app.statistics2

import app.veldavel.WeekBean
import common.ToastUtils
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.dao.WeekStats
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 周统计数据加载器。
 */
class WeekStatsLoader(
    private val viewModel: RecordViewModel,
    private val currentRange: WeekBean,
    private val previousRange: WeekBean,
    private val scale: Float,
    private val callback: (
        previousWeeklyStats: LinkedHashMap<String, List<WeekStats>>,
        currentWeeklyStats: LinkedHashMap<String, List<WeekStats>>
    ) -> Unit
) {

    /**
     * Queries one span from the previous range's start to the current range's end, then splits
     * rows by date, so the two ranges are expected to lie within that span.
     */
    suspend fun load() {
        val rawStats = viewModel.recordDao.getWeeklyStats(
            previousRange.startDate,
            currentRange.endDate,
            scale
        )

        val currentList = ArrayList<WeekStats>()
        val previousList = ArrayList<WeekStats>()
        rawStats.forEach { stats ->
            when {
                // The current range is tested first, so a date inside both ranges goes only to the
                // current list, and rows outside both ranges are dropped.
                stats.date >= currentRange.startDate && stats.date <= currentRange.endDate ->
                    currentList.add(stats)

                stats.date >= previousRange.startDate && stats.date <= previousRange.endDate ->
                    previousList.add(stats)
            }
        }

        val currentMap = LinkedHashMap<String, List<WeekStats>>()
        // The cast holds because every value put in this map is an ArrayList.
        currentList.forEach { stats ->
            (currentMap.getOrPut(stats.dateFormat) { ArrayList() } as MutableList<WeekStats>).add(stats)
        }

        val previousMap = LinkedHashMap<String, List<WeekStats>>()
        previousList.forEach { stats ->
            (previousMap.getOrPut(stats.dateFormat) { ArrayList() } as MutableList<WeekStats>).add(stats)
        }

        val allGroupedStats = LinkedHashMap<String, MutableList<WeekStats>>()
        // Groups every raw row, including rows dropped above, so records may be fetched for dates
        // neither map holds; such records are never attached.
        rawStats.forEach { stats ->
            allGroupedStats.getOrPut(stats.dateFormat) { ArrayList() }.add(stats)
        }
        val records = viewModel.recordDao.getRecordsByDates(allGroupedStats.keys.toList())

        val recordsByDate = LinkedHashMap<String, MutableList<SuckRecord>>()
        for (index in records.indices) {
            // The record date is treated as seconds and scaled to milliseconds, and the pattern
            // has no zero padding, so a lookup matches only when dateFormat uses the same form.
            val date = ToastUtils.formatDate("yyyy-M-d", records[index].date * 1000)
            recordsByDate.getOrPut(date) { ArrayList() }.add(records[index])
        }

        // 记录优先挂到上一周期中同日期的第一条统计上，否则挂到本周期
        for ((date, recordList) in recordsByDate) {
            val previousMatch = previousMap[date]
            if (!previousMatch.isNullOrEmpty()) {
                // Only the first stat row of the day receives the records; other rows for that
                // date keep their list unchanged.
                previousMatch[0].list = recordList
                continue
            }

            val currentMatch = currentMap[date]
            if (!currentMatch.isNullOrEmpty()) {
                currentMatch[0].list = recordList
            }
        }

        withContext(Dispatchers.Main) {
            // The previous-range map is passed first.
            callback(previousMap, currentMap)
        }
    }
}
