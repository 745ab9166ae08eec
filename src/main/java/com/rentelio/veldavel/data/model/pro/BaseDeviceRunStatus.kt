/*
 * Mutable base for per-model run status; only mode is fixed after construction.
 */
package com.rentelio.veldavel.data.model.pro

open class BaseDeviceRunStatus constructor(
    var powerState: Int,    // 开关状态
    val mode: Int,          // 运行模式
    var strength: Int,      // 档位
    var custom: Int,
    var macAddress: String = ""
) {
}
