/*
 * One animator update listener serves several animations, with kind choosing how each frame's
 * animated value is applied to target. The target is cast to the type that kind expects, so
 * pairing a kind with another type throws ClassCastException. Kind 0 fades a view, kinds 1 and 2
 * blink an overlay, kind 3 mirrors an icon at value thresholds, kind 4 drives a progress bar, and
 * any other kind animates a MilkBottleView. The listener keeps no state across frames itself. That
 * state lives in the targets, such as initialized and the wave fields.
 */
package app.ui.animation

import android.animation.ValueAnimator
import app.ui.binding.ActivityDb6030controlBinding
import app.ui.binding.ActivityAmtcontrolBinding
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import com.rentelio.veldavel.ui.view.MilkBottleView

/**
 * Shared animator listener; [kind] selects how [target] is updated on each frame.
 */
class ViewAnimatorListener : ValueAnimator.AnimatorUpdateListener {
    val kind: Int
    val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val activityDb6030controlBinding: ActivityDb6030controlBinding?
        when (this.kind) {
            0 -> {
                val fadeTarget = this.target as FadeTarget
                // Kinds 0 to 3 and the fallback branch cast the animated value to Float, so their
                // animators must produce Float values.
                val floatValue: Float = valueAnimator.getAnimatedValue() as Float
                fadeTarget.view.setAlpha(floatValue)
            }
            1 -> {
                val controlBinding = this.target as ActivityAmtcontrolBinding
                val floatValue2: Float = valueAnimator.getAnimatedValue() as Float
                // Blink: visible during the first half of the cycle, hidden during the second
                if (floatValue2 < 0.5f) {
                    controlBinding.overlay.setAlpha(1.0f)
                } else {
                    controlBinding.overlay.setAlpha(0.0f)
                }
            }
            2 -> {
                val db6030Activity = this.target as DB6030ControlActivity
                val floatValue3: Float = valueAnimator.getAnimatedValue() as Float
                // Same blink as kind 1, but the activity's binding and overlay may be null, and
                // then the frame is skipped.
                if (floatValue3 < 0.5f) {
                    activityDb6030controlBinding =
                        db6030Activity.binding
                    if (activityDb6030controlBinding != null) {
                        val overlay = activityDb6030controlBinding.overlay
                        if (overlay != null) {
                            overlay.setAlpha(1.0f)
                        } else {
                            return
                        }
                    } else {
                        return
                    }
                } else {
                    activityDb6030controlBinding =
                        db6030Activity.binding
                    if (activityDb6030controlBinding != null) {
                        val overlay = activityDb6030controlBinding.overlay
                        if (overlay != null) {
                            overlay.setAlpha(0.0f)
                        } else {
                            return
                        }
                    } else {
                        return
                    }
                }
            }
            3 -> {
                val mz512Activity = this.target as MZ512ControlActivity
                val floatValue4: Float = valueAnimator.getAnimatedValue() as Float
                // initialized acts as a latch. The first frame at or above 90 mirrors the icon and
                // sets it, and later frames change nothing until 270, which restores scaleX and
                // clears it. For frames 45, 95, 180 and 275: nothing, mirror, nothing, restore. If
                // the first frame is already 275, both blocks run in that frame and it ends
                // unmirrored. The flag changes even when the binding or icon is null.
                if (floatValue4 >= 90.0f && !mz512Activity.initialized) {
                    val mz512Binding = mz512Activity.binding
                    if (mz512Binding != null) {
                        val imageView = mz512Binding.iconImage
                        if (imageView != null) {
                            imageView.setScaleX(-1.0f)
                        }
                    }
                    mz512Activity.initialized = true
                }
                if (floatValue4 >= 270.0f && mz512Activity.initialized) {
                    val mz512Binding = mz512Activity.binding
                    if (mz512Binding != null) {
                        val imageView = mz512Binding.iconImage
                        if (imageView != null) {
                            imageView.setScaleX(1.0f)
                        }
                    }
                    mz512Activity.initialized = false
                }
            }
            4 -> {
                val animationHolder = this.target as AnimationHolder
                // This kind casts the animated value to Int, so its animator must produce Int
                // values.
                animationHolder.owner.progressBar.progress =
                    valueAnimator.getAnimatedValue() as Int
            }
            else -> {
                val milkBottleView3 = this.target as MilkBottleView
                val floatValue6: Float = valueAnimator.getAnimatedValue() as Float
                // Moves currentVolume toward targetVolume by the animated fraction of the
                // remaining gap. Current 100, target 200 and value 0.25 give 125. The next frame
                // measures the gap from 125, so the approach is not linear in the animated value.
                milkBottleView3.currentVolume =
                    if (milkBottleView3.targetVolume > milkBottleView3.currentVolume) {
                        (milkBottleView3.targetVolume - milkBottleView3.currentVolume) * floatValue6 + milkBottleView3.currentVolume
                    } else {
                        milkBottleView3.currentVolume - (milkBottleView3.currentVolume - milkBottleView3.targetVolume) * floatValue6
                    }
                val f = milkBottleView3.wavePhase
                val f2 = milkBottleView3.waveScaleD
                // Each wave phase advances by its scale factor times waveScaleD. f3, f4 and f5
                // hold the advanced values, and any above 1000 is reset to 0, keeping the phases
                // bounded.
                milkBottleView3.wavePhase = (milkBottleView3.waveScaleA * f2) + f
                val f3 = milkBottleView3.wavePhase
                milkBottleView3.wavePhaseShiftA =
                    (milkBottleView3.waveScaleB * f2) + milkBottleView3.wavePhaseShiftA
                val f4 = milkBottleView3.wavePhaseShiftA
                milkBottleView3.wavePhaseShiftB =
                    (f2 * milkBottleView3.waveScaleC) + milkBottleView3.wavePhaseShiftB
                val f5 = milkBottleView3.wavePhaseShiftB
                if (f3 > 1000.0f) {
                    milkBottleView3.wavePhase = 0.0f
                }
                if (f4 > 1000.0f) {
                    milkBottleView3.wavePhaseShiftA = 0.0f
                }
                if (f5 > 1000.0f) {
                    milkBottleView3.wavePhaseShiftB = 0.0f
                }
                // Once the volume is within 0.5 of the target, the amplitude drops by twice
                // waveSpeedRatio per frame, floored at 0. Otherwise it is reset to strokeWidth.
                // With amplitude 6 and ratio 1, frames give 4, 2, 0, 0.
                if (Math.abs(milkBottleView3.currentVolume - milkBottleView3.targetVolume) < 0.5f) {
                    val floatValue7 =
                        milkBottleView3.waveAmplitude - (milkBottleView3.waveSpeedRatio * 2)
                    milkBottleView3.waveAmplitude = if (floatValue7 < 0.0f) 0.0f else floatValue7
                } else {
                    milkBottleView3.waveAmplitude = milkBottleView3.strokeWidth
                }
                // Requests a redraw so the view paints the updated volume and wave values.
                milkBottleView3.invalidate()
            }
        }
    }
}
