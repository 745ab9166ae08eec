package app.statistics2

suspend fun setupDatePickerCoroutine2(
    dialog: AddRecordSheetDialog,
    day: Int
) {
    // The update is passed on to the dialog's helper with the chosen day.
    AddRecordSheetDialog.updateDateInBackground(dialog, day)
}
