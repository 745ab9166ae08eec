/*
 * Battery level and session minutes for a single-sided report; macAddress is a var, so it can be
 * set after construction.
 */
package com.rentelio.veldavel.data.model.pro

data class BatteryTimeInfo(
    val battery: Int,        // 电量
    val timeMinutes: Int,    // 吸奶时间
    val timeTotal: Int = 0,
    var macAddress: String = ""
) {

    // 重写toString方法
    override fun toString(): String {
        return """
                |  电量: $battery
                |  吸奶时间: $timeMinutes
            """.trimIndent()
    }
}
