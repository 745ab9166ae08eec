/*
 * Runs when the user confirms swapping the MZ512's left and right devices. It exchanges the
 * address pair, the retry counters and the two panels' contents in place. It then issues the
 * direction update, the side commands and an optional restore for the new addresses. Mode and
 * strength are captured before the address swap, so the restored values stay with the side rather
 * than following the device that moved.
 */
package app.control

import android.animation.ObjectAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ui.animation.ViewAnimatorListener
import app.ui.binding.ActivityMz512controlBinding
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity
import kotlinx.coroutines.launch
import app.devicemgr.updateDeviceDirectionsCoroutine
import com.rentelio.veldavel.ui.activity.control.MZ512ControlActivity.Companion.sendSide

/**
 * 设备交换的实际执行逻辑。
 *
 * 1. 播放 3D 翻转动画
 * 2. 缓存交换前左右设备的挡位和强度
 * 3. 交换 leftDeviceAddress/rightDeviceAddress 及左右计数
 * 4. 交换左右两侧的界面内容
 * 5. 更新 deviceManager 的方向映射
 * 6. 对交换后的左右设备调用 sendSide
 * 7. supportsSideCommand 为 true 时，200ms 后恢复挡位和强度
 */
internal class MZ512SwapDevicesAction(
    private val activity: MZ512ControlActivity,
    private val binding: ActivityMz512controlBinding
) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()

        // A large camera distance keeps perspective from visibly stretching the icon while it
        // rotates about the Y axis.
        activity.binding?.iconImage?.cameraDistance = 20000F
        val startRotation = activity.swapRotation
        // Alternates the flip target: a start of -180 goes to -360, and any other start, such as 0
        // or the -0 stored after a flip to -360, goes to -180.
        val endRotation = if (startRotation == -180F) -360F else -180F
        val flip = ObjectAnimator.ofFloat(activity.binding?.iconImage, "rotationY", startRotation, endRotation)
        flip.duration = 300L
        flip.interpolator = AccelerateDecelerateInterpolator()
        flip.addUpdateListener(ViewAnimatorListener(3, activity))
        // swapRotation changes only when the animation ends, so a second swap started within the
        // 300 ms reads the old start angle.
        flip.addListener(FlipEndListener(activity, endRotation))
        flip.start()

        // 缓存交换前左右设备的挡位和强度，用于延迟恢复
        val leftStatus = activity.runStatusMap[activity.leftDeviceAddress]
        // A missing status entry gives -1 for both mode and strength, which mz512DelayedRestore
        // treats as nothing to restore for that side.
        val cachedLeftStrength = leftStatus?.strength ?: -1
        val cachedLeftMode = leftStatus?.mode ?: -1
        val rightStatus = activity.runStatusMap[activity.rightDeviceAddress]
        val cachedRightStrength = rightStatus?.strength ?: -1
        val cachedRightMode = rightStatus?.mode ?: -1

        // 交换左右设备地址
        var tmpAddr = activity.leftDeviceAddress
        // From here on leftDeviceAddress names the device that was on the right, while the cached
        // values above still describe the old left slot.
        activity.leftDeviceAddress = activity.rightDeviceAddress
        activity.rightDeviceAddress = tmpAddr
        // 交换重试计数器
        val tmpRetry = activity.leftRetryCount
        // The retry counts are swapped together with the addresses, so each count stays paired
        // with the same device.
        activity.leftRetryCount = activity.rightRetryCount
        activity.rightRetryCount = tmpRetry

        // Each value below is saved from the left panel into a temporary and then swapped
        // pairwise, so the two panels trade their texts, drawables and visibilities.
        val leftHolder = binding.leftItem
        val rightHolder = binding.rightItem
        // 交换持续时间文字
        val tmpSec = leftHolder.timeSecondsText.text
        val tmpMin = leftHolder.timeMinutesText.text
        val tmpIconDrawable = leftHolder.powerIcon.drawable
        val tmpBoxVis = leftHolder.powerBox.visibility
        leftHolder.timeSecondsText.text = rightHolder.timeSecondsText.text
        leftHolder.timeMinutesText.text = rightHolder.timeMinutesText.text
        leftHolder.powerIcon.setImageDrawable(rightHolder.powerIcon.drawable)
        leftHolder.powerBox.visibility = rightHolder.powerBox.visibility
        rightHolder.timeSecondsText.text = tmpSec
        rightHolder.timeMinutesText.text = tmpMin
        rightHolder.powerIcon.setImageDrawable(tmpIconDrawable)
        rightHolder.powerBox.visibility = tmpBoxVis
        // 交换可见性（connectingBox/modeText/offlineBox/helpIcon）
        val tmpCbVis = leftHolder.connectingBox.visibility
        val tmpMtVis = leftHolder.modeText.visibility
        val tmpObVis = leftHolder.offlineBox.visibility
        val tmpHiVis = leftHolder.helpIcon.visibility
        leftHolder.connectingBox.visibility = rightHolder.connectingBox.visibility
        leftHolder.modeText.visibility = rightHolder.modeText.visibility
        leftHolder.offlineBox.visibility = rightHolder.offlineBox.visibility
        leftHolder.helpIcon.visibility = rightHolder.helpIcon.visibility
        rightHolder.connectingBox.visibility = tmpCbVis
        rightHolder.modeText.visibility = tmpMtVis
        rightHolder.offlineBox.visibility = tmpObVis
        rightHolder.helpIcon.visibility = tmpHiVis
        // 交换模式文字
        val tmpOfflineText = leftHolder.offlineText.text
        val tmpModeText = leftHolder.modeText.text
        leftHolder.offlineText.text = rightHolder.offlineText.text
        leftHolder.modeText.text = rightHolder.modeText.text
        rightHolder.offlineText.text = tmpOfflineText
        rightHolder.modeText.text = tmpModeText

        // Called only after both the addresses and the panel contents have been exchanged.
        activity.updateSideSelection()

        // 更新设备管理器中的方向映射
        val directionMap = mapOf(
            activity.leftDeviceAddress to DeviceDirection.LEFT,
            activity.rightDeviceAddress to DeviceDirection.RIGHT
        )
        // The map is built after the swap, so the new left address is paired with LEFT. It runs in
        // the bluetoothManager's viewModelScope, not in the activity's scope.
        activity.bluetoothManager.viewModelScope.launch { updateDeviceDirectionsCoroutine(activity.bluetoothManager, directionMap) }

        // Side code 1 goes with the new left address and 2 with the new right; both are sent at
        // once, before any delayed restore.
        sendSide(1, activity, activity.leftDeviceAddress)
        sendSide(2, activity, activity.rightDeviceAddress)

        // 清除电源图标上的动画
        if (leftHolder.powerIcon.animation != null) leftHolder.powerIcon.clearAnimation()
        if (rightHolder.powerIcon.animation != null) rightHolder.powerIcon.clearAnimation()

        // supportsSideCommand 为 true 时：200ms 后恢复挡位和强度
        if (activity.modelInfo?.supportsSideCommand == true) {
            // Launched in lifecycleScope, so the 200 ms restore is dropped if the activity is
            // destroyed first; without supportsSideCommand, no mode or strength is re-sent.
            activity.lifecycleScope.launch { mz512DelayedRestore(cachedLeftMode, cachedLeftStrength, activity, cachedRightMode, cachedRightStrength) }
        }
    }
}
