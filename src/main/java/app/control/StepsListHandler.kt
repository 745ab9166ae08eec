/*
 * Takes a list of StepsData and parses each entry's JSON data into a step list. Direction 0 fills
 * pendingItems and stepsData, and direction 1 fills previousItems and fallbackStepsData on the
 * activity. Afterwards it sets the gear adapter title, or clears both lists when the input is
 * empty.
 */
package app.control

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.R
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import app.custom.CustomStepsFragment

class StepsListHandler(
    private val activity: MZ512ControlActivity
) : (List<StepsData>) -> Unit {
    override fun invoke(stepsList: List<StepsData>) {
        if (stepsList.isNotEmpty()) {
            val gson = Gson()
            for (stepsData in stepsList) {
                when (stepsData.direction) {
                    0 -> {
                        // If parsing throws, the assignment never happens, so the earlier values
                        // for this direction stay as they were.
                        try {
                            val type = object : TypeToken<MutableList<CustomStepsFragment.CustomSteps>>() {}.type
                            activity.pendingItems = gson.fromJson(stepsData.data, type)
                            activity.stepsData = stepsData
                        } catch (e: Exception) {
                            // malformed step data is skipped
                        }
                    }
                    1 -> {
                        try {
                            val type = object : TypeToken<MutableList<CustomStepsFragment.CustomSteps>>() {}.type
                            activity.previousItems = gson.fromJson(stepsData.data, type)
                            activity.fallbackStepsData = stepsData
                        } catch (e: Exception) {
                            // malformed step data is skipped
                        }
                    }
                }
            }
            
            // Falls back to the plain custom title when neither list holds items, including values
            // left from earlier calls.
            if (activity.pendingItems.isNullOrEmpty() && activity.previousItems.isNullOrEmpty()) {
                activity.gearAdapter.updateTitle(activity.getString(R.string.custom_text))
                return
            }
            
            val firstTitle = stepsList[0].title
            // Blank title example: sort 2 gives the custom text, then gearSeparator, then 3.
            val title = if (firstTitle.isBlank()) {
                activity.getString(R.string.custom_text) + activity.gearSeparator + (stepsList[0].sort + 1)
            } else {
                firstTitle
            }
            activity.gearAdapter.updateTitle(title)
        } else {
            // Empty input clears both lists but leaves the title and the stored StepsData
            // unchanged.
            activity.pendingItems = null
            activity.previousItems = null
        }
    }
}
