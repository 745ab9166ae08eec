/*
 * Supplies a PulseRadarView's first pulse animator, started with no delay.
 */
package app.ui

import android.animation.ValueAnimator
import com.rentelio.veldavel.ui.view.PulseRadarView

class PulseRadarFirstAction(private val view: PulseRadarView) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator = view.createPulseAnimator(0L)
}
