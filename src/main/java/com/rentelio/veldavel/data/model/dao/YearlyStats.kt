package com.rentelio.veldavel.data.model.dao

// 年度统计
data class YearlyStats(
    val year: String,
    val totalTime: Long,
    val total: Float,
    val leftTotal: Float,
    val rightTotal: Float,
    val count: Int,
    val leftCount: Int,
    val rightCount: Int
)
