/*
 * Restarts an endless, linear 0-to-1 animator with an 1100 ms cycle that feeds
 * ViewAnimatorListener, after cancelling the previous animator and resetting the start/stop icon's
 * alpha to 1; the animator is stored on the activity so the next call can cancel it.
 */
package com.rentelio.veldavel.ui.activity.control

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import app.ui.animation.ViewAnimatorListener

fun startBlinkAnimation(activity: DB6030ControlActivity) {
    activity.blinkAnimator?.cancel()
    activity.binding?.ivStartStop?.alpha = 1f
    val ob = ValueAnimator.ofFloat(0.0f, 1.0f)
    ob.duration = 1100
    ob.interpolator = LinearInterpolator()
    ob.repeatCount = ValueAnimator.INFINITE
    ob.repeatMode = ValueAnimator.RESTART
    ob.addUpdateListener(ViewAnimatorListener(2, activity))
    ob.start()
    activity.blinkAnimator = ob
}
