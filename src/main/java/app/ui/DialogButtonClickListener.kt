package app.ui

import android.view.View

/**
 * Click listener for the cancel (kind=0) and confirm buttons in MonthPickerDialog.
 */
internal class DialogButtonClickListener(
    private val dialog: MonthPickerDialog,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // The picker values are dropped; nothing is reported.
            0 -> dialog.dismiss() // Cancel
            else -> {            // Confirm
                // Reported before dismissing, while the pickers still hold their values; years and
                // months as the pickers show them.
                dialog.onMonthSelected?.invoke(dialog.yearPicker.value, dialog.monthPicker.value)
                dialog.dismiss()
            }
        }
    }
}
