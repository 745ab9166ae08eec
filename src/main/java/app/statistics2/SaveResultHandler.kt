/*
 * Handler for a save's outcome. isSaving is cleared either way, so Save works again; success goes
 * to onSavedCallback or dismisses the sheet, and failure shows the save error toast.
 */
package app.statistics2

import com.rentelio.veldavel.R
import common.showToast

// 保存结果处理
class SaveResultHandler(
    private val dialog: AddRecordSheetDialog
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        dialog.isSaving = false

        if (success) {
            // 有回调时执行回调，否则关闭对话框
            dialog.onSavedCallback?.invoke(dialog) ?: dialog.dismissSafely()
        } else {
            showToast(dialog.getString(R.string.save_err))
        }
    }
}
