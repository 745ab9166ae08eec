package app.veldavel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Whether the app holds the Bluetooth permissions that scanning and connecting need: BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT from Android 12, fine location before.
 */
class PermissionHelper(private val context: Context) {
    /**
     * Every listed permission must be granted; a single denied one makes this false.
     */
    fun hasBluetoothPermission(): Boolean = bluetoothPermissions().all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31 (S), which is why older
         * versions check fine location instead.
         */
        fun bluetoothPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
