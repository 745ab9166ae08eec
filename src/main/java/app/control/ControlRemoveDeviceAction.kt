/*
 * Removes a device from the two-slot control screen. The device is deleted through the device
 * manager. If the screen's binding exists, the slot (left or right) whose address matches is
 * blanked, its status and remaining-minutes entries are dropped, and selection moves to the other
 * slot. The control UI and the device selection are refreshed in every case, even when there is no
 * binding.
 */
package app.control

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.control.ControlActivity

public class ControlRemoveDeviceAction(
    private val device: VeldaVelDevice,
    private val activity: ControlActivity
) : Function1<AlertDialog, Unit> {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.deviceManager.deleteDevice(device)
        with(activity) {
            val binding = this.binding
            if (binding != null) {
                val address = device.macAddress
                // A device that matches neither slot address changes no slot state, but it still
                // triggers the refresh below.
                val isLeft = address == leftAddress
                val remainingMap = remainingMinutesMap
                val statusMap = this.runStatusMap

                if (isLeft) {
                    binding.powerStatusLeft.apply {
                        timeSecondsText.text = "00"
                        timeMinutesText.text = "00"
                        powerBox.visibility = View.INVISIBLE
                        modeText.visibility = View.INVISIBLE
                        connectingBox.visibility = View.INVISIBLE
                        offlineBox.visibility = View.INVISIBLE
                        helpIcon.visibility = View.INVISIBLE
                    }
                    // The map entries are removed by the old leftAddress, so that address is
                    // cleared only as the last step.
                    selectedAddress = rightAddress
                    statusMap.remove(leftAddress)
                    remainingMap.remove(leftAddress)
                    leftAddress = ""
                } else if (address == rightAddress) {
                    binding.powerStatusRight.apply {
                        timeSecondsText.text = "00"
                        timeMinutesText.text = "00"
                        powerBox.visibility = View.INVISIBLE
                        modeText.visibility = View.INVISIBLE
                        connectingBox.visibility = View.INVISIBLE
                        offlineBox.visibility = View.INVISIBLE
                        helpIcon.visibility = View.INVISIBLE
                    }
                    // This mirrors the left branch: rightAddress is cleared only after its map
                    // entries are removed.
                    selectedAddress = leftAddress
                    statusMap.remove(rightAddress)
                    remainingMap.remove(rightAddress)
                    rightAddress = ""
                }
            }
            updateControlUI()
            updateDeviceSelection()
        }
    }
}
