/*
 * Confirm callback that closes the dialog, deletes the device through the activity's
 * deviceViewModel, then finishes the activity. The device is fixed when the callback is
 * constructed, not read from the activity when it is invoked.
 */
package app.control

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity

/**
 * 确认对话框的回调。
 *
 * 关闭弹窗，从设备管理器中删除当前设备并结束 Activity。
 */
internal class DisconnectDialogAction(
    private val device: VeldaVelDevice,
    private val activity: DB6030ControlActivity
) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.deviceViewModel.deleteDevice(device)
        activity.finish()
    }
}
