/*
 * Handles a tap on a step's duration in the right list. A duration picker sheet opens on the
 * step's current time, and the chosen value in milliseconds replaces item.time before the right
 * adapter redraws that row.
 */
package app.custom

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RightDurationItemClick(private val fragment: CustomStepsFragment) : (CustomStepsFragment.CustomSteps, Int) -> Unit {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {

        if (fragment.isClicking) {

        } else {
            fragment.isClicking = true

            val timePickerSheet = CustomStepsFragment.DurationPickerSheet().apply {
                arguments = Bundle().apply {
                    putLong("current_duration", item.time)
                }
                onDurationSelected = { selectedDurationMillis ->
                    // 更新通知数据
                    item.time = selectedDurationMillis
                    fragment.rightAdapter.notifyItemChanged(position)
                }
            }
            fragment.activity?.let { activity ->
                timePickerSheet.show(activity.supportFragmentManager, "timePickerSheetDialog")
            }


            // Allow the next click only after a short debounce delay
            fragment.lifecycleScope.launch {
                // The flag is released after 500 ms whether or not the sheet was shown, for
                // example when the fragment has no activity.
                delay(500)
                fragment.isClicking = false
            }
        }
    }
}
