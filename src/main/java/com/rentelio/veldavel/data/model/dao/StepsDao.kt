/*
 * Reads and writes rows of the steps table, keyed by device name, direction and sort position. The
 * selected rows of a device are observed through a Flow that Room re-emits when the table changes,
 * so inserts and the update methods reach observers without another query.
 */
package com.rentelio.veldavel.data.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.rentelio.veldavel.data.model.StepsData

import kotlinx.coroutines.flow.Flow

@Dao
interface StepsDao {
    /**
     * A row with the same primary key is replaced; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSteps(stepsData: StepsData): Long

    @Query("SELECT EXISTS(SELECT 1 FROM steps WHERE name = :name AND direction = :direction LIMIT 1)")
    suspend fun isCustomStepsExists(name: String, direction: Int): Boolean

    /**
     * All rows of the device, selected or not, in sort order.
     */
    @Query("SELECT * FROM steps WHERE name=:deviceName ORDER BY sort ASC")
    suspend fun getSteps(deviceName: String): List<StepsData>

    @Query("SELECT * FROM steps WHERE name=:deviceName AND isSelected=1 ORDER BY sort ASC")
    fun getCurrentSteps(deviceName: String): Flow<List<StepsData>>

    /**
     * The rows of deviceName on either address. A null rightDeviceAddress matches nothing in that
     * branch.
     */
    @Query("SELECT * FROM steps WHERE name=:deviceName AND (macAddress=:leftDeviceAddress or macAddress=:rightDeviceAddress) ORDER BY sort ASC")
    suspend fun getSteps(deviceName: String, leftDeviceAddress: String, rightDeviceAddress: String?): List<StepsData>

    /**
     * Despite its name, sets isSelected to checked, true or false, on every row of that name and
     * direction; returns the count changed.
     */
    @Query("UPDATE steps SET isSelected = :checked WHERE name = :name AND direction = :direction")
    suspend fun uncheck(checked: Boolean, name: String, direction: Int): Int

    /**
     * Rows are chosen by device name, sort and direction, so other devices' programs stay.
     */
    @Query("UPDATE steps SET title = :title, data = :data, macAddress = :macAddress, isSelected = :checked WHERE name = :name AND sort = :sort AND direction = :direction")
    suspend fun updateSteps(title: String, data: String, macAddress: String, name: String, sort: Int, direction: Int, checked: Boolean): Int

    /**
     * Every listed row gets the same sort value.
     */
    @Query("UPDATE steps SET sort = :sort WHERE id IN (:ids)")
    suspend fun updateSortForIds(sort: Int, ids: List<Long>): Int
}
