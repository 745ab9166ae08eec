package com.rentelio.veldavel.data.model.pro

/**
 * Run status of the DB6030, one unit with a left and a right side: per side its pause state, mode
 * and strength, plus the night light (0 off, 1, 2).
 */
class DeviceRunStatusDB6030 constructor(
    powerState: Int,    // 开关状态
    mode: Int,          // 运行模式
    strength: Int,      // 档位
    val leftMode: Int,  // 左模式
    val leftStrength: Int,  // 左档位
    val leftPauseStatus: Int,   // 左暂停
    val rightMode: Int, // 右模式
    val rightStrength: Int, // 右档位
    val rightPauseStatus: Int,  // 右暂停
    val light: Int = 0,     // 夜灯
    custom: Int = 0,
    macAddress: String? = ""
) : BaseDeviceRunStatus(powerState, mode, strength, custom, macAddress ?: "") {

    /**
     * A log dump, one line per field; mode, strength and custom are not printed. trimIndent strips
     * only the shared indentation, so every line still starts with '|'.
     */
    override fun toString(): String {
        return """
                |  开关状态: $powerState
                |  左边模式: $leftMode
                |  左边档位: $leftStrength
                |  左边暂停: $leftPauseStatus
                |  右边模式: $rightMode
                |  右边档位: $rightStrength
                |  右边暂停: $rightPauseStatus
                |  夜灯:  $light
                |  mac:  $macAddress
            """.trimIndent()
    }
}
