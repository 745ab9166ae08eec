/*
 * Gives Room access to the devices table: a live list ordered newest first, inserts that replace
 * conflicting rows, and updates keyed by id or by macAddress. Direction changes for several
 * devices go through one transaction.
 */
package com.rentelio.veldavel.data.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.DeviceDirection
import kotlinx.coroutines.flow.Flow

@Dao
interface VeldaVelDeviceDao {
    @Query("SELECT * FROM devices ORDER BY createTime DESC")
    fun getAllDevices(): Flow<List<VeldaVelDevice>>

    /**
     * REPLACE removes any row that clashes on the primary key or a unique index, then inserts the
     * new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(device: VeldaVelDevice)

    @Update
    suspend fun updateDevice(device: VeldaVelDevice)

    /**
     * Runs every direction update in one transaction, so either all map entries are written or
     * none are; an empty map writes nothing.
     */
    @Transaction
    suspend fun updateDeviceDirections(deviceDirections: Map<String, DeviceDirection>) {
        deviceDirections.forEach { (address, direction) ->
            updateDirection(address, direction)
        }
    }

    /**
     * An address with no matching row changes nothing and raises no error.
     */
    @Query("UPDATE devices SET direction = :direction WHERE macAddress = :deviceAddress")
    suspend fun updateDirection(deviceAddress: String, direction: DeviceDirection)

    @Query("DELETE FROM devices WHERE id = :deviceId")
    suspend fun deleteDevice(deviceId: String)

    @Query("UPDATE devices SET lastConnectedTime = :timestamp WHERE id = :deviceId")
    suspend fun updateLastConnected(deviceId: String, timestamp: Long)

    // 检查是否已存在相同 MAC 地址的设备
    @Query("SELECT EXISTS(SELECT 1 FROM devices WHERE macAddress = :macAddress LIMIT 1)")
    suspend fun isDeviceExists(macAddress: String): Boolean

    // 根据 MAC 地址查找设备
    @Query("SELECT * FROM devices WHERE macAddress = :macAddress LIMIT 1")
    suspend fun findDeviceByMac(macAddress: String): VeldaVelDevice?

    @Query("UPDATE devices SET customName = :customName WHERE id = :deviceId")
    suspend fun updateCustomName(deviceId: String, customName: String)
}
