/*
 * Opens the delete confirmation for a record and uses the fragment's deleteGuard flag so that
 * repeated taps open one dialog. Confirming goes to DeleteRecordConfirmListener and cancelling
 * goes to ResetDeleteGuard.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.SuckRecord
import app.veldavel.AlertDialogs

/**
 * 显示删除确认Dialog。避免多次误点弹出多个删除对话。
 */
class ShowDeleteDialogAction(
    private val fragment: StatisticsFragment
) : (SuckRecord) -> Unit {

    override fun invoke(item: SuckRecord) {
        if (!fragment.deleteGuard) {
            // The guard is set before the dialog is built, so a second tap that arrives meanwhile
            // is ignored.
            fragment.deleteGuard = true

            val ctx = fragment.context ?: return
            AlertDialogs.showDeleteDialog(
                context = ctx,
                message = fragment.getString(R.string.custom_delete_tip),
                isDelete = false,
                positiveAction = DeleteRecordConfirmListener(
                    fragment,
                    item
                ),
                cancelable = ResetDeleteGuard(fragment)
            )
        }
    }
}
