/*
 * Stores a picked duration in seconds on one step and redraws that row of the left list.
 */
package app.custom

internal class LeftValueChangeAction(
    private val item: CustomStepsFragment.CustomSteps,
    private val owner: CustomStepsFragment,
    private val position: Int,
) : (Long) -> Unit {
    override fun invoke(seconds: Long) {
        item.time = seconds
        owner.leftAdapter.notifyItemChanged(position)
    }
}
