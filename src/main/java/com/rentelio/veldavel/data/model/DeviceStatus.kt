/*
 * Lists the three connection states a device can show.
 */
package com.rentelio.veldavel.data.model

enum class DeviceStatus{
    OFFLINE,
    CONNECTED,
    CONNECTING
}
