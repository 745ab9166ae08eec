package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity

/**
 * Step list callback that only gives tap feedback.
 */
internal class AmtStepRefreshAction(private val act: AMTControlActivity) : (ControlListItem, Int) -> Unit {
    override fun invoke(item: ControlListItem, pos: Int) {
        AMTControlActivity.DEFAULT_INDEX
        act.vibrateOnClick()
    }
}
