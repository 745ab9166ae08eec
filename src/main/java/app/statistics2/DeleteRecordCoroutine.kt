/*
 * Deletes a record through the DAO and reports on the main thread whether anything was removed.
 */
package app.statistics2

import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除记录
 * @param record 要删除的记录
 * @param callback 删除完成后的回调
 */
suspend fun RecordViewModel.deleteRecord(
    record: SuckRecord,
    callback: ((Boolean) -> Unit)?
)  {
    val deletedCount = recordDao.delete(record)
    withContext(Dispatchers.Main) {
        // Only a positive deleted count reports true; zero reports false.
        callback?.invoke(deletedCount > 0)
    }
}
