/*
 * Immutable snapshot of a device's power, mode, overall and per-side strength, position mode and
 * mute flag; equality compares all seven values.
 */
package com.rentelio.veldavel.data.model.pro

data class DeviceAmtRunStatus(
    val powerState: Int,    // 开关状态
    val mode: Int,          // 运行模式
    val strength: Int,      // 档位
    val leftStrength: Int,  // 左档位
    val rightStrength: Int, // 右档位
    val positionMode: Int,  // 运行状态
    val mute: Int,           // 是否静音
) {

    // 重写toString方法
    override fun toString(): String {
        // Renders each of the seven fields on its own labeled line.
        return """
                |  开关状态: $powerState
                |  运行模式: $mode
                |  力度:    $strength
                |  左力度:   $leftStrength
                |  右力度:  $rightStrength
                |  运行状态: $positionMode
                |  声音: $mute
            """.trimIndent()
    }
}
