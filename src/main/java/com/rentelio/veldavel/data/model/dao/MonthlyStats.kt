/*
 * Same totals and counts as DailyStats, keyed by a month string, with no record list.
 */
package com.rentelio.veldavel.data.model.dao

data class MonthlyStats(
    val month: String,
    val totalTime: Long,
    val total: Float,
    val leftTotal: Float,
    val rightTotal: Float,
    val count: Int,
    val leftCount: Int,
    val rightCount: Int)
