/*
 * Defines the Room row for the records table: per-device left and right values, a unit code, a
 * date, end and total times, and a creation timestamp.
 */
package com.rentelio.veldavel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import common.ToastUtils

/**
 * The single-column indices serve lookups by deviceName and by date, and the composite index
 * serves queries that filter or sort on totalTime, then endTime.
 */
@Entity(
    tableName = "records", indices = [
        Index(name = "index_records_deviceName", value = ["deviceName"]),
        Index(name = "index_records_date", value = ["date"]),
        Index(name = "index_records_totalTime_endTime", value = ["totalTime", "endTime"]),
    ]
)
/**
 * id stays 0 until insert, when Room generates the key. createTime is set when the object is
 * built, not when it is saved.
 */
data class SuckRecord(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(defaultValue = "0", name = "id")
    var id: Long = 0,
    @ColumnInfo(defaultValue = "", name = "deviceName")
    val deviceName: String = "",
    @ColumnInfo(defaultValue = "", name = "leftMacAddress")
    val leftMacAddress: String = "",
    @ColumnInfo(defaultValue = "", name = "rightMacAddress")
    val rightMacAddress: String = "",
    @ColumnInfo(defaultValue = "0.0", name = "left")
    val left: Float = 0f,
    @ColumnInfo(defaultValue = "0.0", name = "right")
    val right: Float = 0f,
    @ColumnInfo(defaultValue = "0", name = "milkUnit")
    val milkUnit: Int = 0,
    @ColumnInfo(defaultValue = "0", name = "date")
    val date: Long = 0L,
    @ColumnInfo(defaultValue = "0", name = "endTime")
    val endTime: Int = 0,
    @ColumnInfo(defaultValue = "0", name = "totalTime")
    val totalTime: Int = 0,
    @ColumnInfo(defaultValue = "0", name = "createTime")
    val createTime: Long = ToastUtils.currentTimeMillis()
) {
    @Ignore
    var totalFormat: String = "0"
    @Ignore
    var leftFormat: String = "0"
    @Ignore
    var rightFormat: String = "0"
}
