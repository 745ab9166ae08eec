/*
 * Follows the same flow as ShowDeleteDialogAction, paired with DeleteRecordConfirmHandler for
 * confirming and ResetDeleteGuardTask for cancelling.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.SuckRecord
import app.veldavel.AlertDialogs

/**
 * 显示删除确认Dialog。
 * 避免多次误点弹出多个删除对话。
 */
class ShowDeleteDialogTask(
    private val fragment: StatisticsFragment
) : (SuckRecord) -> Unit {
    override fun invoke(item: SuckRecord) {
        // While deleteGuard is true, every call returns at once until the cancel callback or other
        // code clears it.
        if (fragment.deleteGuard) return

        fragment.deleteGuard = true

        val context = fragment.context ?: return
        AlertDialogs.showDeleteDialog(
            context = context,
            message = fragment.getString(R.string.custom_delete_tip),
            isDelete = false,
            positiveAction = DeleteRecordConfirmHandler(fragment, item),
            cancelable = ResetDeleteGuardTask(fragment)
        )
    }
}
