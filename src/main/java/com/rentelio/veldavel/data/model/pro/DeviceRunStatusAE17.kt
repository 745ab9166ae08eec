/*
 * Single-strength run status built on BaseDeviceRunStatus; custom defaults to 0 and macAddress to
 * empty. It is not a data class, so two instances compare equal only by identity.
 */
package com.rentelio.veldavel.data.model.pro

class DeviceRunStatusAE17 constructor(
    powerState: Int,    // 开关状态
    mode: Int,          // 运行模式
    strength: Int,      // 档位
    custom: Int = 0,
    macAddress: String = ""
) : BaseDeviceRunStatus(powerState, mode, strength, custom, macAddress) {


    // 重写toString方法
    override fun toString(): String {
        return """
                |  开关状态: $powerState
                |  运行模式: $mode
                |  左力度:  $strength
                |  自定义:  $custom
                |  mac:  $macAddress
            """.trimIndent()
    }
}
