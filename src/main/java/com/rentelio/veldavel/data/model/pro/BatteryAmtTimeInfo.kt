/*
 * Holds battery level and session minutes, split into left and right; as a data class, equality
 * covers all six fields, macAddress included.
 */
package com.rentelio.veldavel.data.model.pro

data class BatteryAmtTimeInfo(
    val battery: Int,        // 电量
    val timeMinutes: Int,    // 吸奶时间
    val leftMinutes: Int,    // 左吸奶时间
    val rightMinutes: Int,   // 右吸奶时间
    val timeTotal: Int = 0,
    var macAddress: String = ""
) {

    // 重写toString方法
    override fun toString(): String {
        // The text shows five readings and leaves macAddress out.
        return """
                |  电量:      $battery
                |  吸奶时间:   $timeMinutes
                |  左吸奶时间: $leftMinutes
                |  右吸奶时间: $rightMinutes
                |  总时间:    ${timeTotal}
            """.trimIndent()
    }
}
