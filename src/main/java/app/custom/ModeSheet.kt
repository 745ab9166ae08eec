package app.custom

import android.content.Context
import android.content.res.Resources

/**
 * The steps of one side as the mode sheet takes them: each keeps its mode title in the language
 * of [context] (a title whose resource is gone stays as stored).
 */
fun generateModeList(
    context: Context?,
    items: List<CustomStepsFragment.CustomSteps>
): List<CustomStepsFragment.CustomSteps> = items.onEach { step ->
    if (context != null && step.funTitleResId != 0) {
        // A null context or a zero resource id keeps the stored title; the items are changed in
        // place and the same list is returned.
        try {
            step.funTitle = context.getString(step.funTitleResId)
        } catch (_: Resources.NotFoundException) {
        }
    }
}

/**
 * Opens the mode sheet for the step at [position] of [list]: the left side's through
 * ModeItemClick, the right side's through ShowModeSheetAction; each writes the picked mode into
 * the step and refreshes its own side's row.
 */
fun showModeBottomSheet(
    isLeft: Boolean,
    list: List<CustomStepsFragment.CustomSteps>,
    fragment: CustomStepsFragment,
    position: Int
) {
    // position must lie inside list, or this throws.
    val step = list[position]
    if (isLeft) ModeItemClick(fragment)(step, position) else ShowModeSheetAction(fragment)(step, position)
}
