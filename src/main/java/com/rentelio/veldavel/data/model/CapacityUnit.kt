package com.rentelio.veldavel.data.model

/**
 * 容量单位设置
 */
data class CapacityUnit(val unitType: Int = 0) {
}
