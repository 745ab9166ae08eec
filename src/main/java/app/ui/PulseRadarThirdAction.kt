/*
 * Supplies a PulseRadarView's third pulse animator, delayed by its longPulseDelay.
 */
package app.ui

import android.animation.ValueAnimator
import com.rentelio.veldavel.ui.view.PulseRadarView

class PulseRadarThirdAction(private val view: PulseRadarView) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator = view.createPulseAnimator(view.longPulseDelay)
}
