/*
 * Immutable snapshot of power, mode, left and right strength, operation state and night light; as
 * a data class, two snapshots with equal values compare equal.
 */
package com.rentelio.veldavel.data.model.pro

data class DeviceRunStatus(
    val powerState: Int,  // 开关状态
    val mode: Int,        // 运行模式
    val leftStrength: Int,   // 左档位
    val rightStrength: Int,   // 右档位
    val operationState: Int,    // 运行状态
    val nightLight: Int,     // 夜灯开关
) {

    // 重写toString方法
    override fun toString(): String {
        // Renders one labeled line per field.
        return """
                |  开关状态: $powerState
                |  运行模式: $mode
                |  左力度:  $leftStrength
                |  右力度:  $rightStrength
                |  运行状态: $operationState
                |  夜灯开关: $nightLight
            """.trimIndent()
    }
}
