/*
 * Exercises the Room DAOs for records, devices and custom steps, the opening of a version-1
 * database file, and the theme MyApp applies on creation. Each test reaches the DAOs through
 * TestApp.app. The @After reset closes and drops the database singleton, so the next test opens
 * its own. Record dates come from at() as epoch seconds of UTC+8 wall-clock times, so the expected
 * day, month and year keys follow from the inputs alone.
 */
package com.rentelio.veldavel.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.appcompat.app.AppCompatDelegate
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.VeldaVelDevice
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app get() = TestApp.app

    @After
    fun tearDown() = TestApp.reset()

    /** Epoch seconds of a wall-clock time in UTC+8, the zone the SQL groups by. */
    private fun at(y: Int, m: Int, d: Int, h: Int) =
        LocalDateTime.of(y, m, d, h, 0).toEpochSecond(ZoneOffset.ofHours(8))

    /**
     * Every record has endTime 600, and totalTime 600 unless one is given.
     */
    private fun record(date: Long, left: Float, right: Float, total: Int = 600) =
        SuckRecord(deviceName = "AOV6863", left = left, right = right, date = date, endTime = 600, totalTime = total)

    @Test
    fun recordsComeBackAndStatisticsGroupByDayMonthAndYearNewestFirst() = runBlocking {
        val dao = app.recordDao
        // Three records fall on 5 March in UTC+8: 40/30, 10/0 and 5/5.
        val id = dao.insertSuckRecord(record(at(2024, 3, 5, 9), 40f, 30f))
        dao.insertSuckRecord(record(at(2024, 3, 5, 20), 10f, 0f))
        // 23:30 UTC on the 4th is already the 5th in UTC+8.
        dao.insertSuckRecord(record(at(2024, 3, 5, 7) + 30 * 60, 5f, 5f))
        dao.insertSuckRecord(record(at(2024, 3, 10, 8), 2f, 2f))
        dao.insertSuckRecord(record(at(2024, 4, 1, 8), 20f, 20f))
        dao.insertSuckRecord(record(at(2023, 12, 31, 8), 1f, 1f))
        dao.insertSuckRecord(record(at(2023, 9, 15, 8), 3f, 3f))

        val saved = dao.getDailyRecords("2024-3-5")
        assertEquals(3, saved.size)
        assertEquals(40f, saved.first { it.id == id }.left)
        // Keys are unpadded, so the padded form finds nothing.
        assertEquals(emptyList<SuckRecord>(), dao.getDailyRecords("2024-03-05"))

        // A row a day, the days in time order, not in the order of their unpadded texts.
        val days = dao.getDayStats(1f)
        assertEquals(listOf("2024-4-1", "2024-3-10", "2024-3-5", "2023-12-31", "2023-9-15"), days.map { it.date })
        // 5 March: count 3 and total 40 + 30 + 10 + 0 + 5 + 5 = 90 with a divisor of 1.
        assertEquals(listOf(3, 90f), days[2].let { listOf(it.count, it.total) })
        // Only March's days, newest first.
        assertEquals(listOf("2024-3-10", "2024-3-5"), dao.getMonthDayStats("2024-3", 1f).map { it.date })

        val months = dao.getMonthlyStats("2024", 2f)
        assertEquals(listOf("2024-4", "2024-3"), months.map { it.month })
        // March holds four records, three with a right amount; the 10/0 one has none. The total is
        // 94 / 2 = 47.
        assertEquals(4, months[1].count)
        assertEquals(3, months[1].rightCount)
        assertEquals(47f, months[1].total)
        assertEquals(listOf("2023-12", "2023-9"), dao.getMonthlyStats("2023", 1f).map { it.month })

        val march = dao.getMonthTotals("2024-3", 1f)!!
        assertEquals(listOf("2024-3", 94f), listOf(march.month, march.total))
        // A month without records still yields a row, with count 0.
        assertEquals(0, dao.getMonthTotals("2025-1", 1f)!!.count)

        val years = dao.getYearlyStats(1f)
        assertEquals(listOf("2024", "2023"), years.map { it.year })
        // 2024 has five records of 600 s each, so totalTime is 3000.
        assertEquals(5, years[0].count)
        assertEquals(3000L, years[0].totalTime)

        // The range covers 4 March 00:00 to 10 March 23:00 in UTC+8, so only the 5th and the 10th
        // fall in it, newest first.
        val week = dao.getWeeklyStats(at(2024, 3, 4, 0), at(2024, 3, 10, 23), 1f)
        assertEquals(listOf("2024-3-10", "2024-3-5"), week.map { it.dateFormat })
        // A limit of 2 keeps the two newest distinct days.
        assertEquals(listOf("2024-4-1", "2024-3-10"), dao.getDistinctDates(2))
    }

    @Test
    fun devicesAreSavedRenamedTurnedAndFound() = runBlocking {
        val dao = app.deviceDao
        val left = VeldaVelDevice(name = "AOV6863", alias = "AOV6863-01", macAddress = "00:11:22:33:44:01")
        val right = VeldaVelDevice(name = "AOV6863", alias = "AOV6863-02", macAddress = "00:11:22:33:44:02")
        dao.insertDevice(left)
        dao.insertDevice(right)
        assertEquals(setOf(left.macAddress, right.macAddress), dao.getAllDevices().first().map { it.macAddress }.toSet())

        dao.updateCustomName(left.id, "Mine")
        // Directions are set by MAC address in one call.
        dao.updateDeviceDirections(mapOf(left.macAddress to DeviceDirection.LEFT, right.macAddress to DeviceDirection.RIGHT))

        val found = dao.findDeviceByMac(left.macAddress)!!
        // After updateCustomName, the display name is the custom name.
        assertEquals("Mine", found.displayName)
        assertEquals(DeviceDirection.LEFT, found.direction)
        assertEquals(DeviceDirection.RIGHT, dao.findDeviceByMac(right.macAddress)!!.direction)
        assertTrue(dao.isDeviceExists(right.macAddress))

        // Deletion goes by id. The device is then not found by MAC, and the list keeps only the
        // left one.
        dao.deleteDevice(right.id)
        assertNull(dao.findDeviceByMac(right.macAddress))
        assertEquals(listOf(left.id), dao.getAllDevices().first().map { it.id })
    }

    @Test
    fun customStepsAreFoundAndUpdatedPerDevice() = runBlocking {
        val dao = app.stepsDao
        // The title is "P" plus the sort value, so the titles below name the slot.
        fun steps(name: String, mac: String, direction: Int, sort: Int, selected: Boolean) =
            StepsData(title = "P$sort", data = "[]", name = name, macAddress = mac, direction = direction, sort = sort, isSelected = selected)
        dao.insertSteps(steps("MZ512", "L", 1, 0, true))
        dao.insertSteps(steps("MZ512", "L", 1, 1, false))
        dao.insertSteps(steps("DQE209", "R", 2, 2, false))

        // Only the selected MZ512 row is current.
        assertEquals(listOf("P0"), dao.getCurrentSteps("MZ512").first().map { it.title })
        // Existence is checked per name and direction. DQE209 has a direction-2 row but none with
        // direction 1.
        assertTrue(dao.isCustomStepsExists("DQE209", 2))
        assertFalse(dao.isCustomStepsExists("DQE209", 1))
        // Either address, but only the device's own rows: DQE209's row on "R" is not MZ512's.
        assertEquals(listOf("P0", "P1"), dao.getSteps("MZ512", "L", "R").map { it.title })
        // A null second address still finds both rows on "L".
        assertEquals(listOf("P0", "P1"), dao.getSteps("MZ512", "L", null).map { it.title })

        // An update of DQE209's program leaves MZ512's of the same slot and side as it was.
        dao.insertSteps(steps("MZ512", "L", 2, 2, false))
        // Exactly one row, DQE209's, changes. MZ512's row with the same sort and direction keeps
        // P2.
        assertEquals(1, dao.updateSteps("Q", "[1]", "R", "DQE209", 2, 2, true))
        assertEquals(listOf("P2", "Q"), dao.getSteps("MZ512").plus(dao.getSteps("DQE209")).filter { it.sort == 2 }.map { it.title })

        // The call reports two rows changed, and MZ512 then has two current rows instead of one.
        assertEquals(2, dao.uncheck(true, "MZ512", 1))
        assertEquals(2, dao.getCurrentSteps("MZ512").first().size)
    }

    @Test
    fun aVersionOneDatabaseOpensThroughTheMigration() = runBlocking {
        // Builds a version-1 schema by hand, outside Room, in the file the app's database opens.
        // Its records table has no milkUnit column.
        val file = app.getDatabasePath("breast_pump_database").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `devices` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastConnectedTime` INTEGER NOT NULL, `direction` TEXT NOT NULL, `customName` TEXT, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE `steps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `name` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `direction` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `deviceName` TEXT NOT NULL DEFAULT '', `leftMacAddress` TEXT NOT NULL DEFAULT '', `rightMacAddress` TEXT NOT NULL DEFAULT '', `left` REAL NOT NULL DEFAULT 0.0, `right` REAL NOT NULL DEFAULT 0.0, `date` INTEGER NOT NULL DEFAULT 0, `endTime` INTEGER NOT NULL DEFAULT 0, `totalTime` INTEGER NOT NULL DEFAULT 0, `createTime` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE INDEX `index_records_deviceName` ON `records` (`deviceName`)")
            db.execSQL("CREATE INDEX `index_records_date` ON `records` (`date`)")
            db.execSQL("CREATE INDEX `index_records_totalTime_endTime` ON `records` (`totalTime`, `endTime`)")
            // Only the amounts and the date are set. The other columns take their defaults.
            db.execSQL("INSERT INTO records (deviceName, `left`, `right`, date) VALUES ('DB6030', 12.5, 7.5, ?)", arrayOf(at(2024, 6, 1, 10)))
            // Version 1 makes the first DAO call below open the file through the migration.
            db.version = 1
        }

        val records = app.recordDao.getDailyRecords("2024-6-1")
        assertEquals(1, records.size)
        // The migrated row reads milkUnit as 0.
        assertEquals(0, records[0].milkUnit)
        assertEquals(12.5f, records[0].left)
    }

    @Test
    fun myAppAppliesTheSavedTheme() {
        val prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // A saved app_theme of 1 maps to MODE_NIGHT_NO, and 0 to following the system.
        for ((saved, mode) in listOf(
            1 to AppCompatDelegate.MODE_NIGHT_NO,
            0 to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
        )) {
            prefs.edit().putInt("app_theme", saved).commit()
            // onCreate runs again, so MyApp reads the newly saved value.
            app.onCreate()
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }
}
