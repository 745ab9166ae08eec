/*
 * Fits the day picker's range to a newly picked month of the picked year.
 */
package app.statistics2

suspend fun handleMonthChangeCoroutine(
    dialog: AddRecordSheetDialog,
    newMonth: Int
) {
        val year = dialog.yearPicker.value

        dialog.updateDayRange(year, newMonth)
}
