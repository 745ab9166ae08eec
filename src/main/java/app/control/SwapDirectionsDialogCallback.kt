/*
 * Runs when the user confirms a side swap: it dismisses the dialog, flips the device icon around
 * its Y axis, and exchanges everything tied to the left and right sides. Run status is read under
 * the old addresses, then the addresses and reconnect counters are swapped, and the two
 * power-status view groups trade their texts, drawables and visibilities. The new mapping then
 * goes to updateDeviceDirectionsCoroutine and sendSide. When the profile supports side commands,
 * the saved modes and strengths are handed to delayedRestore.
 */
package app.control

import android.animation.ObjectAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.devicemgr.updateDeviceDirectionsCoroutine
import app.ui.binding.ActivityControlBinding
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import kotlinx.coroutines.launch

class SwapDirectionsDialogCallback(
    private val activity: ControlActivity,
    private val swapBinding: ActivityControlBinding,
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        val binding = activity.binding
        val iconImage = binding?.icon
        // A large camera distance keeps the 3D flip from distorting the icon.
        iconImage?.cameraDistance = 20000.0f
        val currentRotationY = activity.offsetX
        // The target alternates: 0 goes to -180, -180 goes to -360, and any other angle, including
        // -360, goes to -180.
        val targetRotationY = if (currentRotationY == 0.0f) {
            -180.0f
        } else if (currentRotationY == -180.0f) {
            -360.0f
        } else {
            -180.0f
        }
        
        // Animates from offsetX to the target over 300 ms, and the end listener receives the
        // target angle.
        val swapAnimator = ObjectAnimator.ofFloat(
            binding?.icon,
            "rotationY",
            currentRotationY,
            targetRotationY
        )
        swapAnimator.duration = 300
        swapAnimator.interpolator = AccelerateDecelerateInterpolator()
        
        swapAnimator.addUpdateListener(ControlAnimationUpdateListener(activity, 1))
        swapAnimator.addListener(RotationAnimatorEndListener(activity, targetRotationY))
        swapAnimator.start()
        
        // Strength and mode are captured under the current addresses before the swap below, and a
        // missing status gives -1.
        val leftStatus = activity.runStatusMap[activity.leftAddress]
        val leftPressure = leftStatus?.strength ?: -1
        val leftStatus2 = activity.runStatusMap[activity.leftAddress]
        val leftMode = leftStatus2?.mode ?: -1
        val rightStatus = activity.runStatusMap[activity.rightAddress]
        val rightPressure = rightStatus?.strength ?: -1
        val rightStatus2 = activity.runStatusMap[activity.rightAddress]
        val rightMode = rightStatus2?.mode ?: -1
        
        // Swapping the addresses and the reconnect counters together keeps each counter attached
        // to its device.
        val tempAddr = activity.leftAddress
        activity.leftAddress = activity.rightAddress
        activity.rightAddress = tempAddr
        
        val tempReconnect = activity.leftReconnectCount
        activity.leftReconnectCount = activity.rightReconnectCount
        activity.rightReconnectCount = tempReconnect
        
        val leftGroup = swapBinding.powerStatusLeft
        val rightGroup = swapBinding.powerStatusRight
        
        // The left values are saved first because the left group is overwritten from the right
        // group before the right group is filled.
        val leftPrevSeconds = leftGroup.timeSecondsText.text
        val leftPrevMinutes = leftGroup.timeMinutesText.text
        val leftPrevIconDrawable = leftGroup.powerIcon.drawable
        val leftPrevIconVisibility = leftGroup.powerBox.visibility
        
        val rightPrevSeconds = rightGroup.timeSecondsText.text
        leftGroup.timeSecondsText.text = rightPrevSeconds
        leftGroup.timeMinutesText.text = rightGroup.timeMinutesText.text
        leftGroup.powerIcon.setImageDrawable(rightGroup.powerIcon.drawable)
        leftGroup.powerBox.visibility = rightGroup.powerBox.visibility
        
        rightGroup.timeSecondsText.text = leftPrevSeconds
        rightGroup.timeMinutesText.text = leftPrevMinutes
        rightGroup.powerIcon.setImageDrawable(leftPrevIconDrawable)
        rightGroup.powerBox.visibility = leftPrevIconVisibility
        
        // The same save-then-exchange pattern is used for the status boxes, the mode text and the
        // help icon visibilities.
        val leftPrevConnectingVis = leftGroup.connectingBox.visibility
        val leftPrevModeVis = leftGroup.modeText.visibility
        val leftPrevOfflineVis = leftGroup.offlineBox.visibility
        val leftPrevHelpVis = leftGroup.helpIcon.visibility
        
        leftGroup.connectingBox.visibility = rightGroup.connectingBox.visibility
        leftGroup.modeText.visibility = rightGroup.modeText.visibility
        leftGroup.offlineBox.visibility = rightGroup.offlineBox.visibility
        leftGroup.helpIcon.visibility = rightGroup.helpIcon.visibility
        
        rightGroup.connectingBox.visibility = leftPrevConnectingVis
        rightGroup.modeText.visibility = leftPrevModeVis
        rightGroup.offlineBox.visibility = leftPrevOfflineVis
        rightGroup.helpIcon.visibility = leftPrevHelpVis
        
        // Texts are exchanged last, and the mode text's visibility was already swapped above.
        val leftPrevOfflineText = leftGroup.offlineText.text
        val leftPrevModeText = leftGroup.modeText.text
        val rightPrevOfflineText = rightGroup.offlineText.text
        
        leftGroup.offlineText.text = rightPrevOfflineText
        leftGroup.modeText.text = rightGroup.modeText.text
        
        rightGroup.offlineText.text = leftPrevOfflineText
        rightGroup.modeText.text = leftPrevModeText
        
        activity.updateDeviceSelection()
        // Built after the swap, so each address maps to its new side.
        val updateMap = mapOf(
            activity.leftAddress to DeviceDirection.LEFT,
            activity.rightAddress to DeviceDirection.RIGHT
        )
        val deviceManager = activity.deviceManager
        // Runs in the device manager's view-model scope rather than the activity's scope.
        deviceManager.viewModelScope.launch {
            updateDeviceDirectionsCoroutine(deviceManager, updateMap)
        }
        
        // Side 1 is sent with the new left address and side 2 with the new right one.
        ControlActivity.sendSide(1, activity, activity.leftAddress)
        ControlActivity.sendSide(2, activity, activity.rightAddress)
        
        // Stops any running animation on the power icons, whose drawables were just exchanged.
        if (leftGroup.powerIcon.animation != null) {
            leftGroup.powerIcon.clearAnimation()
        }
        if (rightGroup.powerIcon.animation != null) {
            rightGroup.powerIcon.clearAnimation()
        }
        
        // Passes the pre-swap values in left-then-right order.
        if (activity.deviceProfile2?.supportsSideCommand == true) {
            activity.lifecycleScope.launch {
                delayedRestore(activity, leftMode, leftPressure, rightMode, rightPressure)
            }
        }
    }
}
