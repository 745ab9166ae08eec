/*
 * Turns each scan result, a name and a MAC, into a new row in the search list. An address recorded
 * in deviceNames is skipped, so repeated advertisements add at most one row. Devices already in
 * the Bluetooth manager's list are skipped too.
 */
package search

import android.view.View
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import devices.DeviceCatalog
import java.util.Locale

class ScanResultHandler(private val activity: SearchActivity) :
    (String, String) -> Unit {
    override fun invoke(name: String, address: String) {
        if (!activity.deviceNames.containsKey(address)) {
            var matched = name
            if (!activity.deviceName.isBlank()) {
                val lowerName = name.lowercase(Locale.ROOT)
                val lowerKeyword = activity.deviceName.lowercase(Locale.ROOT)
                // With a keyword, the keyword itself rather than the scanned name goes to
                // DeviceCatalog. Example: keyword "Ab" with name "xab1" gives "Ab"; name "xyz"
                // gives "", which stops here.
                matched = if (lowerName.contains(lowerKeyword, false)) activity.deviceName else ""
            }
            if (!matched.isBlank()) {
                val profile = DeviceCatalog.findDevice((matched))
                if (profile != null) {
                    val isExist =
                        activity.bluetoothManager.getDeviceList().any { bean: VeldaVelDevice -> bean.macAddress == address }
                    if (!isExist) {
                        // The address is recorded only after a catalog match, so an unmatched
                        // advertisement is checked again each time it arrives.
                        activity.deviceNames[address] = name
                        // Example: scanName "ABC" and name "ABC0042" split to ["", "0042"]. The
                        // last part "0042" trims to "42", giving connectName + commercialId +
                        // "42". A name without scanName stays whole.
                        val parts = name.split(profile.scanName)
                        val deviceId = parts.lastOrNull() ?: ""
                        var label = profile.connectName
                        if (!profile.plain) {
                            val trimmedId = deviceId.trimStart('0')
                            label = "$label${profile.commercialId}$trimmedId"
                        }
                        val newDevice = VeldaVelDevice(
                            name = profile.scanName,
                            alias = label,
                            macAddress = address
                        )
                        newDevice.isNewProtocol = profile.usesNewProtocol
                        newDevice.isNeedAuth = profile.needAuth
                        newDevice.icon = profile.homeIconId
                        val deviceAdapter = activity.deviceAdapter
                        if (deviceAdapter != null) {
                            deviceAdapter.devices.add(newDevice)
                            deviceAdapter.notifyDataSetChanged()
                        }
                        val llContentContainer = activity.binding?.panelLayout
                        // The panel becomes visible when the first matching device is added.
                        if (llContentContainer != null && llContentContainer.visibility == View.INVISIBLE) {
                            llContentContainer.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
}
