/*
 * Run status with a combined mode and strength, kept in the base class, plus separate left and
 * right mode and strength. mute defaults to 0 and positionMode to 3.
 */
package com.rentelio.veldavel.data.model.pro

class DeviceRunStatusAov6863 constructor(
    powerState: Int,    // 开关状态
    mode: Int,          // 运行模式
    strength: Int,      // 档位
    val leftMode: Int,  // 左模式
    val leftStrength: Int,  // 左档位
    val rightMode: Int, // 右模式
    val rightStrength: Int, // 右档位
    val mute: Int = 0,
    val positionMode: Int = 3,  // 运行状态
    custom: Int = 0,
    macAddress: String = ""
) : BaseDeviceRunStatus(powerState, mode, strength, custom, macAddress) {


    // 重写toString方法
    override fun toString(): String {
        // Prints every field, inherited ones included, with mode and strength labeled as the
        // two-sided values.
        return """
                |  开关状态: $powerState
                |  左边模式: $leftMode
                |  左边档位: $leftStrength
                |  右边模式: $rightMode
                |  右边档位: $rightStrength
                |  双边模式运行模式: $mode
                |  双边模式力度:  $strength
                |  自定义:  $custom
                |  mac:  $macAddress
                |  mute:  $mute
                |  direction:  $positionMode
            """.trimIndent()
    }
}
