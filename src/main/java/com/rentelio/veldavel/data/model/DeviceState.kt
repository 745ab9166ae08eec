/*
 * Models each Bluetooth scan and connection state as a sealed class, so a `when` over it can cover
 * every case.
 */
package com.rentelio.veldavel.data.model

sealed class DeviceState {
    object BluetoothNoEnablePermission : DeviceState()
    object BluetoothOff : DeviceState()
    /**
     * Connected, Connecting, Disconnected and Error carry the device address, and the other states
     * hold no data.
     */
    data class Connected(val deviceAddress: String) : DeviceState()
    data class Connecting(val deviceAddress: String) : DeviceState()
    data class Disconnected(val deviceAddress: String) : DeviceState()
    data class Error(val deviceAddress: String, val message: String) : DeviceState()
    object NeedPermission : DeviceState()
    object ScanFailed : DeviceState()
    object ScanStopped : DeviceState()
    object Scanning : DeviceState()
    object ServiceConnectedSuccessfully : DeviceState()
}
