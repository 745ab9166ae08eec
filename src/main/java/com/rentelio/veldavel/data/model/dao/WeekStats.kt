/*
 * Holds one day's totals from getWeeklyStats, keyed by that day's earliest timestamp.
 */
package com.rentelio.veldavel.data.model.dao

import androidx.room.Ignore

import com.rentelio.veldavel.data.model.SuckRecord

data class WeekStats(
    val date: Long,//该天最小的时间戳
    val dateFormat: String, // 年-月-日，如 "2023-6-1"
    val totalTime: Long,
    val total: Float,
    val leftTotal: Float,
    val rightTotal: Float,
    val count: Int,
    val leftCount: Int,
    val rightCount: Int
) {
    /**
     * Room leaves this null; records are attached afterwards.
     */
    @Ignore
    var list: List<SuckRecord>? = null
}
