package com.rentelio.veldavel.data.model.pro

/**
 * Run status of the MZ512 family: mode and strength plus the light, long vibration and touch
 * vibration switches (0 off, 1 on), in the order of their command sub-codes 6, 7 and 8.
 */
class DeviceRunStatusMZ512 constructor(
    powerState: Int,    // 开关状态
    mode: Int,          // 运行模式
    strength: Int,      // 档位
    val light: Int = 0,         // 灯光
    val longVibration: Int = 0, // 长振动
    val touchVibration: Int = 0,    // 触摸振动
    custom: Int = 0,
    macAddress: String = ""
) : BaseDeviceRunStatus(powerState, mode, strength, custom, macAddress) {

    /**
     * A log dump, one line per field; custom is not printed. trimIndent strips only the shared
     * indentation, so every line still starts with '|'.
     */
    override fun toString(): String {
        return """
                |  开关状态: $powerState
                |  运行模式: $mode
                |  力度:  $strength
                |  灯光:  $light
                |  长振动:  $longVibration
                |  触摸振动:  $touchVibration
                |  mac:  $macAddress
            """.trimIndent()
    }
}
