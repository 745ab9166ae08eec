/*
 * Handles a duration sheet's buttons: type 0 only dismisses, and any other type first passes
 * durationSeconds to onDurationSelected, if set, then dismisses.
 */
package app.custom

import android.view.View

internal class DialogClickListener(
    private val fragment: CustomStepsFragment.DurationPickerSheet,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                fragment.dismiss()
            }

            else -> {
                fragment.onDurationSelected?.invoke(fragment.durationSeconds)
                fragment.dismiss()
            }
        }
    }
}
