/*
 * Positive action of the delete confirmation shown by ShowDeleteDialogTask: it closes the dialog
 * first, then hands the record to the fragment for deletion.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.SuckRecord

/**
 * 删除确认弹窗的确认回调，关闭弹窗后交给 fragment 处理该记录。
 */
class DeleteRecordConfirmHandler(
    private val fragment: StatisticsFragment,
    private val record: SuckRecord
) : (AlertDialog) -> Unit {
    override fun invoke(alert: AlertDialog) {
        alert.dismiss()
        fragment.deleteRecord(record)
    }
}
