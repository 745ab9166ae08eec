/*
 * Clears the fragment's startingActivity flag when the delete dialog is cancelled.
 */
package app.devices.ui

/**
 * 删除设备取消
 */
internal class DeviceDeleteCancelAction(
    private val fragment: HomeFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.startingActivity = false
    }
}
