/*
 * Handles a tap on a step's gear cell. It lists the fragment's gears as strings, opens an option
 * picker sheet on the step's current gear, and writes the chosen gear back into the step. The
 * fragment's shared isClicking flag blocks further taps until 500 ms after the tap. The left
 * adapter redraws only the tapped row, and only when the gear actually changes.
 */
package app.custom

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GearItemClick(private val fragment: CustomStepsFragment) : (CustomStepsFragment.CustomSteps, Int) -> Unit {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {

        if (fragment.isClicking) {
            return
        } else {
            fragment.isClicking = true

            val gearsData = ArrayList<String>()
            var currentIndex = 0
            // The picker opens on the last gear equal to item.gear, or on index 0 with no match.
            // For example, gears [1, 2, 3] with gear 2 give index 1.
            fragment.gears.forEachIndexed { index, it ->
                gearsData.add(it.toString())
                if (item.gear == it) {
                    currentIndex = index
                }
            }
            val optionsData = gearsData.toTypedArray()

            val title = fragment.getString(R.string.custom_sel_gear_tip)

            val gearSheet = CustomStepsFragment.OptionPickerSheet().apply {
                arguments = Bundle().apply {
                    putStringArray("options_data", optionsData)
                    putInt("current_index", currentIndex)
                    putString("title", title)
                }
                // selectedIndex maps straight back into fragment.gears because optionsData was
                // built in the same order.
                onSelected = { selectedIndex ->
                    // 直接更新点击位置处数据并通知
                    if (item.gear != fragment.gears[selectedIndex]) {
                        item.gear = fragment.gears[selectedIndex]
                        fragment.leftAdapter.notifyItemChanged(position)
                    }
                }
            }
            fragment.activity?.let { activity ->
                gearSheet.show(activity.supportFragmentManager, "gearSheetDialog")
            }

            // Allow the next click only after a short debounce delay
            fragment.lifecycleScope.launch {
                delay(500)
                fragment.isClicking = false
            }
        }
    }
}
