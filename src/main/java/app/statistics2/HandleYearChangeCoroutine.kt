/*
 * Refits the month and day pickers to a newly picked year. In the current year later months are
 * cut and a later month is pulled back to this one; the day range then follows.
 */
package app.statistics2

suspend fun handleYearChangeCoroutine(
    dialog: AddRecordSheetDialog,
    newYear: Int
) {
        if (newYear == dialog.maxYear) {
            dialog.monthPicker.minValue = 1
            dialog.monthPicker.maxValue = dialog.currentMonth
            if (dialog.monthPicker.value > dialog.currentMonth) {
                dialog.monthPicker.value = dialog.currentMonth
            }
        } else {
            dialog.monthPicker.minValue = 1
            dialog.monthPicker.maxValue = 12
        }

        dialog.refreshMonthLabels()

        dialog.updateDayRange(newYear, dialog.monthPicker.value)
}
