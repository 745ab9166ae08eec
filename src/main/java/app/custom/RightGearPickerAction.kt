/*
 * Opens an option sheet that lists the fragment's gears as text, with the step's current gear
 * preselected. It hands the user's pick to GearChangeHandler for that step and row.
 */
package app.custom

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.custom.CustomStepsFragment.OptionPickerSheet
import com.rentelio.veldavel.R
import kotlinx.coroutines.launch

internal class RightGearPickerAction(private val owner: CustomStepsFragment) :
    (CustomStepsFragment.CustomSteps, Int) -> Unit {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {
        // busy blocks repeat taps until resetRightAdapterFlag clears it 500 ms later.
        if (owner.busy) return
        owner.busy = true
        val options = mutableListOf<String>()
        var currentIndex = 0
        // If the step's gear is not in the list, index 0 is preselected; with duplicate gears, the
        // last match wins.
        owner.gears.forEachIndexed { index, gear ->
            options.add(gear.toString())
            if (item.gear == gear) currentIndex = index
        }
        val title = owner.getString(R.string.custom_sel_gear_tip)
        val sheet = OptionPickerSheet()
        sheet.arguments = Bundle().apply {
            putStringArray("options_data", options.toTypedArray())
            putInt("current_index", currentIndex)
            putString("title", title)
        }
        sheet.onSelected = GearChangeHandler(item, owner, position)
        owner.activity?.supportFragmentManager?.let { sheet.show(it, "rightGearSheetDialog") }
        owner.lifecycleScope.launch { owner.resetRightAdapterFlag() }
    }
}
