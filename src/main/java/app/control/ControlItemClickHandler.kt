/*
 * Handles a tap on a ControlActivity list item. A custom item opens CustomActivity for a result.
 * Any other item becomes a three-byte command body, which BluetoothLeService.buildPacket wraps and
 * which is sent to the selected address. Both paths need ensureDeviceConnected(true) to pass and
 * isClickLocked to be clear. They then set the lock and launch controlRecyclerResetCoroutine,
 * which clears it 500 ms later, so taps inside that window are ignored. updateControlUI runs on
 * every tap, whether or not anything was sent.
 */
package app.control

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.rentelio.veldavel.service.BluetoothLeService
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import kotlinx.coroutines.launch

/**
 * 列表项点击回调。
 *
 * 根据点击项执行不同操作：
 * - customItem：打开自定义模式页面
 * - 其他项：以命令码构造数据包，发送给当前选中的设备
 */
internal class ControlItemClickHandler(
    private val activity: ControlActivity
) : Function2<ControlItem, Int, Unit> {
    override fun invoke(item: ControlItem, index: Int) {
        // Custom items never send a command from here; they return early once the page launch has
        // been requested.
        if (item.customItem) {
            // 自定义模式：打开独立页面
            if (activity.ensureDeviceConnected(true)) {
                if (!activity.isClickLocked) {
                    activity.isClickLocked = true
                    val intent = Intent(activity, CustomActivity::class.java)
                    intent.putExtra("deviceName", activity.deviceName)
                    intent.putExtra("leftDeviceAddress", activity.leftAddress)
                    intent.putExtra("rightDeviceAddress", activity.rightAddress)
                    activity.customForResult.launch(intent)
                    // isStarted is set as soon as the launch request is made, before any result
                    // comes back.
                    activity.isStarted = true
                    activity.lifecycleScope.launch { controlRecyclerResetCoroutine(activity) }
                }
            }
            activity.updateControlUI()
            return
        }

        if (activity.ensureDeviceConnected(true)) {
            if (!activity.isClickLocked) {
                activity.isClickLocked = true
                // 运行命令：发送命令码
                val address = activity.selectedAddress
                val profile = activity.deviceProfile2
                val code = item.cmd
                // A null profile takes the legacy branch, whose second byte is 0x01; only that
                // byte differs between the branches. For cmd 5 the body is [seq, 0x03, 0x05] here
                // and [seq, 0x01, 0x05] otherwise, and toByte keeps only the low 8 bits, so 0x105
                // would also send 0x05.
                if (profile?.usesNewProtocol == true) {
                    // 扩展模式：第二字节为 0x03
                    val body = byteArrayOf(
                        activity.deviceManager.nextSequenceNumber(),
                        0x03.toByte(),
                        code.toByte()
                    )
                    val cmd = BluetoothLeService.buildPacket(4.toByte(), body)
                    activity.deviceManager.sendPacket(address, cmd, false)
                } else {
                    val body = byteArrayOf(
                        activity.deviceManager.nextSequenceNumber(),
                        0x01.toByte(),
                        code.toByte()
                    )
                    val cmd = BluetoothLeService.buildPacket(4.toByte(), body)
                    activity.deviceManager.sendPacket(address, cmd, false)
                }
                activity.lifecycleScope.launch { controlRecyclerResetCoroutine(activity) }
            }
        }
        activity.updateControlUI()
    }
}
