/*
 * Applies a list of saved step records to the control activity. Entries with direction 0 fill
 * primaryItems and customStepsData, and direction 1 fills secondaryItems and defaultStepsData,
 * each parsed from JSON with Gson. If several entries share a direction, the last one that parses
 * wins, and entries with other directions are ignored. The adapter title is then set from the
 * first entry's title or a generated label. An empty list clears both item lists and leaves the
 * title unchanged.
 */
package app.control

import app.custom.CustomStepsFragment
import com.google.gson.Gson
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.ui.activity.control.ControlActivity

internal class ControlActivityStepsLoader(private val act: ControlActivity) : (List<StepsData>) -> Unit {
    override fun invoke(list: List<StepsData>) {
        val hasEntries = list.isNotEmpty()
    if (hasEntries) {
        val gson = Gson()
        for (item in list) {
            if (item.direction == 0) {
                try {
                    val type = app.control.StepListTypeToken().getType()
                    val result: List<CustomStepsFragment.CustomSteps> = gson.fromJson(item.data, type)
                    act.primaryItems = result
                    act.customStepsData = item
                } catch (e: Exception) {
                    // entries whose data cannot be parsed are skipped
                }
            } else if (item.direction == 1) {
                try {
                    val type = app.control.SecondaryStepListTypeToken().getType()
                    val result: List<CustomStepsFragment.CustomSteps> = gson.fromJson(item.data, type)
                    act.secondaryItems = result
                    act.defaultStepsData = item
                } catch (e: Exception) {
                    // entries whose data cannot be parsed are skipped
                }
            }
        }
        // When both lists are null or empty, the title is the plain custom text and the first
        // entry is not consulted.
        val listEmpty = act.primaryItems?.isEmpty() ?: true
        val s2 = act.secondaryItems?.isEmpty() ?: true
        var skip = false
        if (listEmpty && s2) {
            val text = act.getString(R.string.custom_text)
            act.adapter.updateTitle(text)
            skip = true
        }
        if (!skip) {
            val ref = list[0].title
            val isEmpty2 = ref.isNullOrEmpty()
            val showText: String
            if (isEmpty2) {
                // An untitled first entry gets the custom text, the separator and its sort plus
                // one; for example, sort 0 gives the custom text, the separator, then 1.
                showText = act.getString(R.string.custom_text) + act.unitSeparator + (list[0].sort + 1)
            } else {
                showText = ref
            }
            act.adapter.updateTitle(showText)
        }
    } else {
        act.primaryItems = null
        act.secondaryItems = null
    }
    }
}
