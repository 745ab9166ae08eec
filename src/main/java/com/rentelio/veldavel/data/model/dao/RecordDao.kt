/*
 * Stores and edits rows of the records table and aggregates them by day, month and year. Every
 * query reads the date column as Unix seconds shifted by eight hours and builds unpadded keys such
 * as "2024-3-7" for a day or "2024-3" for a month, so callers passing day or month strings must
 * use the same form. Volumes are the left and right columns divided by unitDiff, rounded to two
 * places per record before summing, then rounded again after.
 */
package com.rentelio.veldavel.data.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.rentelio.veldavel.data.model.SuckRecord

/**
 * All statistics queries share one set of aggregate columns: summed totalTime, per-side volume
 * totals, and counts of records with a positive left or right value. insertSuckRecord replaces any
 * row with the same primary key.
 */
@Dao
interface RecordDao {
    /**
     * 插入吸奶记录
     * @return 插入行的ID
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSuckRecord(record: SuckRecord): Long

    /**
     * 获取日统计数据（按天分组）
     */
    @Query("""
        SELECT 
            printf('%d-%d-%d',
                strftime('%Y', date, 'unixepoch', '+8 hours'),
                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
            ) as date,
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        GROUP BY 1
        ORDER BY MIN(records.date) DESC
    """)
    /**
     * Groups every record by its UTC+8 day, newest first. Ordering uses each day's earliest
     * timestamp because the text key sorts wrongly ("2024-10-1" sorts below "2024-9-30"). Example
     * with unitDiff 100: records with left 333 and 250 give leftTotal 3.33 + 2.5 = 5.83 and
     * leftCount 2.
     */
    suspend fun getDayStats(unitDiff: Float): List<DailyStats>

    /**
     * Dates must be unpadded keys: "2024-3-7" matches, "2024-03-07" does not. Results run latest
     * endTime first.
     */
    @Query("""
        SELECT * 
        FROM records 
        WHERE printf('%d-%d-%d',
            strftime('%Y', date, 'unixepoch', '+8 hours'),
            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
            CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
        ) IN (:dates)
        ORDER BY endTime DESC
    """)
    suspend fun getRecordsByDates(dates: List<String>): List<SuckRecord>

    /**
     * Same day-key match for a single day, ordered by the date column rather than by endTime.
     */
    @Query("""
        SELECT * 
        FROM records 
        WHERE printf('%d-%d-%d',
            strftime('%Y', date, 'unixepoch', '+8 hours'),
            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
            CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
        ) = :date 
        ORDER BY date DESC
    """)
    suspend fun getDailyRecords(date: String): List<SuckRecord>

    /**
     * With no GROUP BY, the aggregate yields one row even when no record falls in yearMonth, so
     * that row carries zero totals and counts and echoes the given key as month.
     */
    @Query("""
        SELECT 
            :yearMonth as month,
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        WHERE printf('%d-%d',
            strftime('%Y', date, 'unixepoch', '+8 hours'),
            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)
        ) = :yearMonth
    """)
    suspend fun getMonthTotals(yearMonth: String, unitDiff: Float): MonthlyStats?

    @Query("""
        SELECT 
            printf('%d-%d-%d',
                strftime('%Y', date, 'unixepoch', '+8 hours'),
                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
            ) as date,
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        WHERE printf('%d-%d',
            strftime('%Y', date, 'unixepoch', '+8 hours'),
            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)
        ) = :yearMonth
        GROUP BY 1
        ORDER BY MIN(records.date) DESC
    """)
    /**
     * Per-day rows as in getDayStats, limited to one unpadded month key; a month without records
     * gives an empty list.
     */
    suspend fun getMonthDayStats(yearMonth: String, unitDiff: Float): List<DailyStats>

    /**
     * Year is compared to four-digit strftime text such as "2024". Rows are ordered by earliest
     * timestamp because month keys like "2024-10" and "2024-9" sort wrongly as text.
     */
    @Query("""
        SELECT 
            printf('%d-%d',
                strftime('%Y', date, 'unixepoch', '+8 hours'),
                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)
            ) as month,
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        WHERE strftime('%Y', date, 'unixepoch', '+8 hours') = :year
        GROUP BY month
        ORDER BY MIN(date) DESC
    """)
    suspend fun getMonthlyStats(year: String, unitDiff: Float): List<MonthlyStats>

    /**
     * 获取年度统计数据
     */
    @Query("""
        SELECT 
            strftime('%Y', date, 'unixepoch', '+8 hours') as year,
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        GROUP BY year
        ORDER BY year DESC
    """)
    /**
     * Year keys are four-digit text, so string order gives the newest year first.
     */
    suspend fun getYearlyStats(unitDiff: Float): List<YearlyStats>

    /**
     * StartDate and endDate are inclusive and compared to raw stored values with no eight-hour
     * shift, while grouping uses the shifted day, so an edge inside a UTC+8 day counts only part
     * of it. ORDER BY date resolves to the MIN(date) alias, putting the newest day first.
     */
    @Query("""
        SELECT 
            printf('%d-%d-%d',
                strftime('%Y', date, 'unixepoch', '+8 hours'),
                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
            ) as dateFormat,
            MIN(`date`) as date,  -- 用当天最小时间戳代表该天
            COALESCE(SUM(totalTime), 0) as totalTime,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) ), 0.0),2 ) AS leftTotal,
            ROUND( COALESCE(SUM( ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS rightTotal,
            ROUND( COALESCE(SUM( ROUND(`left` / :unitDiff, 2) + ROUND(`right` / :unitDiff, 2) ), 0.0),2 ) AS total,
            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,
            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,
            COALESCE(COUNT(*), 0) as count
        FROM records
        WHERE `date` >= :startDate AND `date` <= :endDate
        GROUP BY dateFormat  -- 按格式化后的日期（天）分组
        ORDER BY date DESC
    """)
    suspend fun getWeeklyStats(startDate: Long, endDate: Long, unitDiff: Float): List<WeekStats>

    /**
     * 获取所有不重复的日期（按天）
     */
    @Query("""
        SELECT 
            printf('%d-%d-%d',
                strftime('%Y', date, 'unixepoch', '+8 hours'),
                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),
                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)
            ) AS dateString
        FROM records
        GROUP BY dateString
        ORDER BY MIN(date) DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * With the defaults, this returns a single day key, that of the latest day. The
     * limit and offset page through distinct day keys, not records.
     */
    suspend fun getDistinctDates(limit: Int = 1, offset: Int = 0): List<String>

    /**
     * Matches by primary key and returns the number of rows changed, zero if the record is not
     * stored.
     */
    @Update
    suspend fun updateRecord(record: SuckRecord): Int

    /**
     * Deletes by primary key; returns 1 if a row went, otherwise 0.
     */
    @Delete
    suspend fun delete(record: SuckRecord): Int

    /**
     * Returns the id of a row with exactly these three values, or null; among several matches
     * LIMIT 1 picks one in no defined order. The id overload below returns its argument only if
     * that row exists.
     */
    @Query("SELECT id FROM records WHERE date = :date AND totalTime = :totalTime AND endTime = :endTime LIMIT 1")
    suspend fun getRecordId(date: Long, totalTime: Int, endTime: Int): Long?

    @Query("SELECT id FROM records WHERE id = :id LIMIT 1")
    suspend fun getRecordId(id: Long): Long?
}
