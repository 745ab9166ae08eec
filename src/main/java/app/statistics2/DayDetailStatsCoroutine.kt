/*
 * Fetches one date's records by calling getRecordsByDates with a one-element list, then passes
 * them to the callback on the main thread.
 */
package app.statistics2

import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordViewModel.getDayDetailStats(
    date: String,
    callback: ((List<SuckRecord>) -> Unit)
) {
    recordDao.getRecordsByDates(listOf(date)).run {
        withContext(Dispatchers.Main) {
            callback(this@run)
        }
    }
}
