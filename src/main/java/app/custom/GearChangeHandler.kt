/*
 * Sets one step's gear to the gear at the chosen index and refreshes that row, doing nothing when
 * the gear is unchanged.
 */
package app.custom

internal class GearChangeHandler(
    private val item: CustomStepsFragment.CustomSteps,
    private val owner: CustomStepsFragment,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        if (item.gear == owner.gears[which]) return
        item.gear = owner.gears[which]
        owner.rightAdapter.notifyItemChanged(position)
    }
}
