package app.statistics2

/**
 * Calls the sheet directly; this function switches no dispatcher.
 */
suspend fun dayPickedCoroutine(
    dialog: AddRecordSheetDialog
) {
    // The day picker moved: the sheet takes the new date and shows it.
    dialog.updateDateText()
}
