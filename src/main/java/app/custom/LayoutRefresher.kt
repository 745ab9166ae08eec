/*
 * Runnable posted after a step insertion that asks the left list (action 0) or, for any other
 * value, the right list to lay out again.
 */
package app.custom

class LayoutRefresher(
    private val owner: CustomStepsFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                owner.binding?.leftHeader?.recyclerView?.requestLayout()
            }

            else -> {
                owner.binding?.rightHeader?.recyclerView?.requestLayout()
            }
        }
    }
}
