/*
 * Defines one Room row of the steps table.
 */
package com.rentelio.veldavel.data.model

import common.ToastUtils
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert, and createTime defaults to
 * ToastUtils.currentTimeMillis().
 */
@Entity(tableName = "steps")
data class StepsData(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val data: String,
    val name: String,
    val macAddress: String,
    val direction: Int,
    val sort: Int,
    var createTime: Long = ToastUtils.currentTimeMillis(),
    var isSelected: Boolean = false,
)
