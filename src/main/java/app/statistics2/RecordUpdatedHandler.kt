/*
 * Handler given a saved record's id, which it does not read: it clears isSaving, then calls
 * onSavedCallback or dismisses the sheet.
 */
package app.statistics2

// 记录更新处理
class RecordUpdatedHandler(
    private val dialog: AddRecordSheetDialog
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        // 有回调时执行回调，否则关闭对话框
        dialog.isSaving = false
        dialog.onSavedCallback?.invoke(dialog) ?: dialog.dismissSafely()
    }
}
