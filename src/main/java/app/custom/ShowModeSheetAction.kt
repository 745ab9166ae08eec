/*
 * Opens an option picker sheet listing the fragment's modes for one step and applies the chosen
 * mode to that step. The step and its adapter position come in as arguments, and the call is
 * guarded by the fragment's shared startingActivity flag, which is cleared again 500 ms later.
 * Each option is the first key of a mode map, and the step's current title chooses the preselected
 * index.
 */
package app.custom

import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShowModeSheetAction(
    private val fragment: CustomStepsFragment
) :
    Function2<CustomStepsFragment.CustomSteps, Int, Unit> {
    override fun invoke(item: CustomStepsFragment.CustomSteps, position: Int) {
        if (fragment.startingActivity) {
            return
        }

        fragment.startingActivity = true

        var currentTitle = item.funTitle
        // The localized title from the resource id wins, and the stored funTitle is kept when the
        // id is 0 or the lookup throws NotFoundException.
        if (fragment.getSafeContext() != null && item.funTitleResId != 0) {
            try {
                currentTitle = fragment.getSafeContext()!!.getString(item.funTitleResId)
            } catch (_: Resources.NotFoundException) {
            }
        }

        val optionsList = mutableListOf<String>()
        // The index stays 0 when no mode title matches.
        var currentIndex = 0
        fragment.modes.forEachIndexed { index, mode ->
            val title = mode.keys.first()
            optionsList.add(title)
            if (currentTitle == title) currentIndex = index
        }

        val title = fragment.getString(R.string.custom_sel_fun_tip)
        val sheet = CustomStepsFragment.OptionPickerSheet().apply {
            arguments = Bundle().apply {
                putStringArray("options_data", optionsList.toTypedArray())
                putInt("current_index", currentIndex)
                putString("title", title)
            }
        }

        sheet.onSelected = { index ->
            val selectedMode = fragment.modes[index]
            val newTitle = selectedMode.keys.first()
            if (currentTitle != newTitle) {
                // Picking the current mode again changes nothing; a name with no resource id is
                // stored as 0, which the lookup above treats as none.
                item.funTitleResId =
                    fragment.modesNameResIds[selectedMode.keys.first()] ?: 0
                item.funTitle = selectedMode.keys.first()
                item.funCmd = selectedMode.values.first()
                fragment.rightAdapter.notifyItemChanged(position)
            }
        }

        // With no activity no sheet is shown, but the flag is still cleared.
        fragment.activity?.let { activity ->
            sheet.show(activity.supportFragmentManager, "rightModeSheetDialog")
        }

        // 启动协程在500毫秒后设置startingActivity为false
        fragment.lifecycleScope.launch {
            delay(500L)
            fragment.startingActivity = false
        }
    }
}
