package com.rentelio.veldavel.ui.activity.statistics

import app.veldavel.WeekBean
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.dao.WeekStats
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RecordViewModelTest {
    private val zone = TimeZone.getDefault()

    // The statistics SQL and the loaders' day keys both read dates in UTC+8.
    @Before
    fun setUp() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        TestApp.reset()
    }

    private fun at(y: Int, m: Int, d: Int, h: Int = 9) = LocalDateTime.of(y, m, d, h, 0).toEpochSecond(ZoneOffset.ofHours(8))

    /** Runs a loader and waits, idling the main looper, for its callback. */
    private fun <T> load(loader: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        loader { result = it }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun theYearMonthWeekAndDayLoadersGiveTheTotalsOfTheStoredRecords() {
        val vm = RecordViewModel(TestApp.app)
        runBlocking {
            val dao = TestApp.app.recordDao
            dao.insertSuckRecord(SuckRecord(left = 40f, right = 30f, date = at(2024, 3, 5), endTime = 540, totalTime = 600))
            dao.insertSuckRecord(SuckRecord(left = 10f, right = 0f, date = at(2024, 3, 5, 20), endTime = 1200, totalTime = 300))
            dao.insertSuckRecord(SuckRecord(left = 20f, right = 20f, date = at(2024, 2, 28), endTime = 600, totalTime = 900))
            dao.insertSuckRecord(SuckRecord(left = 5f, right = 5f, date = at(2023, 12, 31), endTime = 600, totalTime = 60))
        }

        val years = load { cb -> vm.getYearlyStats(1f, cb) }
        assertEquals(listOf("2024", "2023"), years.map { it.year })
        assertEquals(120f, years[0].total)
        assertEquals(3, years[0].count)
        assertEquals(2, years[0].rightCount)

        val months = load { cb -> vm.getMonthlyStats("2024", 1f, cb) }
        assertEquals(listOf("2024-3", "2024-2"), months.getValue("2024").map { it.month })
        assertEquals(80f, months.getValue("2024")[0].total)
        assertEquals(900L, load { cb -> vm.getMonthlyStats2("2024-3", 1f, cb) }!!.totalTime)
        val march = load { cb -> vm.getMonthlyDetailStats("2024-3", 1f, cb) }
        assertEquals(2, march.getValue("2024-3-5")[0].list!!.size)

        // Monday 4 March to Sunday 10 March, and the week before it.
        val current = WeekBean(at(2024, 3, 4, 0), at(2024, 3, 11, 0) - 1, isCurrent = true)
        val previous = WeekBean(at(2024, 2, 26, 0), at(2024, 3, 4, 0) - 1)
        val (lastWeek, thisWeek) = load<Pair<Map<String, List<WeekStats>>, Map<String, List<WeekStats>>>> { cb ->
            vm.getWeeklyStats(current, previous, 1f) { p, c -> cb(p to c) }
        }
        assertEquals(setOf("2024-2-28"), lastWeek.keys)
        assertEquals(40f, lastWeek.getValue("2024-2-28")[0].total)
        assertEquals(80f, thisWeek.getValue("2024-3-5")[0].total)
        assertEquals(2, thisWeek.getValue("2024-3-5")[0].list!!.size)

        // Day statistics group by each record's own time, so a day holds a row per record.
        val days = load { cb -> vm.getDayStats(29.5735f, cb) }
        assertEquals(2, days.getValue("2024-3-5").size)
        assertEquals(2.36f, days.getValue("2024-3-5").first { it.totalTime == 600L }.total)
        assertEquals(listOf(1200, 540), load { cb -> vm.getDayDetailStats("2024-3-5", cb) }.map { it.endTime })
    }
}
