package app.statistics2

suspend fun setupDatePickerCoroutine1(
    dialog: AddRecordSheetDialog,
    newHour: Int
) {
    // The update is passed on to the dialog's helper with the new hour.
    AddRecordSheetDialog.updateTimeInBackground(dialog, newHour)
}
