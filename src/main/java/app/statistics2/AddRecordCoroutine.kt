/*
 * Adds or updates a record through recordDao, then passes the record's id to the optional callback
 * on the main thread.
 */
package app.statistics2

import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加或更新记录
 * 如果已存在相同ID的记录则更新，否则插入新记录
 * @param record 要添加/更新的记录
 * @param callback 操作完成后的回调
 */
suspend fun RecordViewModel.addRecord(
    record: SuckRecord,
    callback: ((Long) -> Unit)?
) {
    val id = recordDao.getRecordId(record.id)
    if (id != null) {
        // The id from the lookup is copied onto the record, so updateRecord and the callback both
        // use it.
        record.id = id
        recordDao.updateRecord(record)
        withContext(Dispatchers.Main) {
            callback?.invoke(id)
        }
        return
    }
    val newId = recordDao.insertSuckRecord(record)
    withContext(Dispatchers.Main) {
        callback?.invoke(newId)
    }
}
