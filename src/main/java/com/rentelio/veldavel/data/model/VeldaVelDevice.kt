/*
 * Defines the Room row for a device in the "devices" table, keyed by a string id that defaults to
 * a new random UUID, with both timestamps defaulting to construction time. The `@Ignore`
 * properties are not columns: after a load they hold their declared defaults until set in memory.
 * Because they sit outside the primary constructor, they also play no part in equals, hashCode or
 * copy. `status` is volatile, so a write on one thread is visible to reads on others.
 */
package com.rentelio.veldavel.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * 吸奶器设备实体
 */
@Entity(tableName = "devices")
data class VeldaVelDevice(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    
    /** 设备名称 */
    val name: String,
    
    /** 设备别名 */
    val alias: String,
    
    /** MAC 地址 */
    val macAddress: String,
    
    /** 添加时间 */
    var createTime: Long = System.currentTimeMillis(),
    
    /** 上次连接时间 */
    var lastConnectedTime: Long = System.currentTimeMillis(),
    
    /** 佩戴方向（持久化） */
    var direction: DeviceDirection = DeviceDirection.UNKNOWN,
    
    /** 自定义名称 */
    val customName: String? = null,
    
    /** 设备状态 */
    @Volatile
    var status: DeviceStatus = DeviceStatus.OFFLINE
) {
    /**
     * `displayName` below returns `customName` when it is non-null and otherwise `alias`; an empty
     * customName still wins.
     */
    @Ignore
    var icon: Int = 0
    
    @Ignore
    var isNeedAuth: Boolean = false
    
    /** 是否使用新协议 */
    @Ignore
    var isNewProtocol: Boolean = false
    
    @Ignore
    var time: Int = 0
    
    @Ignore
    var battery: Int = -1 // 电量
    
    /**
     * 获取显示名称（优先自定义名称）
     */
    @get:Ignore
    val displayName: String
        get() = customName ?: alias
}
