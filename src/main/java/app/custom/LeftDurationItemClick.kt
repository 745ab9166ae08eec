/*
 * Handles a tap on a step's duration in the left list by opening a duration picker sheet on the
 * step's current time in milliseconds. The selection goes to a LeftValueChangeAction bound to the
 * step, the fragment and the row position. Taps that arrive while the fragment's isClicking flag
 * is set are ignored.
 */
package app.custom

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LeftDurationItemClick(private val fragment: CustomStepsFragment) : (CustomStepsFragment.CustomSteps, Int) -> Unit {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {

        if (fragment.isClicking) {

        } else {
            fragment.isClicking = true
            val timePickerSheet = CustomStepsFragment.DurationPickerSheet().apply {
                arguments = Bundle().apply {
                    putLong("current_duration", item.time)
                }
                onDurationSelected = LeftValueChangeAction(
                    item, fragment,
                    position
                )
            }
            fragment.activity?.let { activity ->
                timePickerSheet.show(activity.supportFragmentManager, "timePickerSheetDialog")
            }

            // Allow the next click only after a short debounce delay
            fragment.lifecycleScope.launch {
                delay(500)
                fragment.isClicking = false
            }
        }
    }
}
