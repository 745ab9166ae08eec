/*
 * Clears the fragment's startingActivity flag when the rename dialog is cancelled.
 */
package app.devices.ui

/**
 * 修改设备名称取消
 */
internal class DeviceRenameCancelAction(
    private val fragment: HomeFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.startingActivity = false
    }
}
