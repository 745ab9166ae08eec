/*
 * Carries totals, counts and total time for one date string. list is @Ignore, so Room never fills
 * it and it starts null.
 */
package com.rentelio.veldavel.data.model.dao

import androidx.room.Ignore
import com.rentelio.veldavel.data.model.SuckRecord

data class DailyStats(
    val date: String,
    val totalTime: Long,
    val total: Float,
    val leftTotal: Float,      // 总左侧数据
    val rightTotal: Float,
    val count: Int,
    val leftCount: Int,
    val rightCount: Int) {
    @Ignore
    var list: MutableList<SuckRecord>? = null
}
