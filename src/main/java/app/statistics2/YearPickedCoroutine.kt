package app.statistics2

/**
 * This function switches no dispatcher before calling the helper.
 */
suspend fun yearPickedCoroutine(
    dialog: AddRecordSheetDialog,
    newYear: Int
) {
    // The update is passed on to the dialog's helper with the new year.
    AddRecordSheetDialog.updateYearInBackground(dialog, newYear)
}
