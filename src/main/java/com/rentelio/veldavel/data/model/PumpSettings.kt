/*
 * Immutable pump settings that default to power off, suction 1, cycle mode 0 and frequency 50.
 */
package com.rentelio.veldavel.data.model

data class PumpSettings(
    val isPowerOn: Boolean = false,// 电源状态
    val suctionLevel: Int = 1, // 抽力等级
    val cycleMode: Int = 0,
    val cycleFrequency: Int = 50 // 循环频率
)
