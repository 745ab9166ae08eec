/*
 * Groups the DAO's scaled daily stats by date and passes the map to the callback on the main
 * thread.
 */
package app.statistics2

import com.rentelio.veldavel.data.model.dao.DailyStats
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取按天统计数据
 * @param callback 获取完成后的回调
 */
suspend fun RecordViewModel.getDayStats(
    scale: Float,
    callback: ((LinkedHashMap<String, MutableList<DailyStats>>) -> Unit)
) {
    val stats = recordDao.getDayStats(scale)
    // Keys keep the order in which dates first appear: rows dated A, B, A give keys A then B, with
    // two entries under A.
    val result = linkedMapOf<String, MutableList<DailyStats>>()
    
    // 按日期分组统计数据
    stats.forEach { stat ->
        result.getOrPut(stat.date) { mutableListOf() }.add(stat)
    }
    
    // 在主线程中返回结果
    withContext(Dispatchers.Main) {
        callback(result)
    }
}
