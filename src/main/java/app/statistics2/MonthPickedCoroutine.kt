package app.statistics2

/**
 * This function switches no dispatcher before calling the helper.
 */
suspend fun monthPickedCoroutine(
    dialog: AddRecordSheetDialog,
    newMonth: Int
) {
    // The update is passed on to the dialog's helper with the chosen month.
    AddRecordSheetDialog.updateMonthInBackground(dialog, newMonth)
}
