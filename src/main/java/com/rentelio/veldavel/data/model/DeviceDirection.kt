package com.rentelio.veldavel.data.model

/**
 * 设备佩戴方向
 */
enum class DeviceDirection {
    /**
     * Default before the user picks a side.
     */
    UNKNOWN,  // 未设置
    LEFT,     // 左侧
    RIGHT     // 右侧
}
