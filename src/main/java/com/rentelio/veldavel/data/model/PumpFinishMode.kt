/*
 * Mutable holder for a time, name and MAC address, defaulting to zero or empty.
 */
package com.rentelio.veldavel.data.model

data class PumpFinishMode(
    var time: Int = 0,
    var proName: String = "",
    var macAddress: String = ""
)
