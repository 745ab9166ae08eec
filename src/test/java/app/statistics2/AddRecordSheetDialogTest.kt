/*
 * Drives AddRecordSheetDialog inside a Robolectric activity through its pickers and amount fields,
 * then checks what its save writes through the record DAO. Each test shows the sheet with show()
 * and changes fields through the views. It then clicks save and polls the database with
 * awaitStored, because the save finishes off the main thread. The UtcPlus8Days rule fixes the
 * default zone, so local calendar days match the DAO's unpadded day keys, and it resets the app
 * after every test. One test creates a record from arguments; the other edits a stored record with
 * fluid ounces as the unit.
 */
package app.statistics2

import android.content.Context
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.UtcPlus8Days
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.scrollPicker
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddRecordSheetDialogTest {
    /**
     * A getter, not a stored value, so each use reaches the current app's database, which the
     * rule's reset closes and drops after every test.
     */
    private val dao get() = TestApp.app.recordDao

    /**
     * Sets the default zone to UTC+8 before each test, then restores it and calls TestApp.reset()
     * afterwards.
     */
    @get:Rule
    val days = UtcPlus8Days()

    private fun show(sheet: AddRecordSheetDialog): AddRecordSheetDialog {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup() creates the activity, so the sheet inflates with the app
        // theme.
        controller.get().setTheme(R.style.AppTheme)
        sheet.show(controller.setup().get().supportFragmentManager, "recordSheetDialog")
        // Idling lets the fragment transaction commit, so the sheet's views exist when show()
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    /** Lets the sheet's save run (Room off the main thread, then its callback) until [done]. */
    private fun <T> awaitStored(done: () -> T?): T {
        var stored: T? = null
        waitFor { stored = done(); stored != null }
        // waitFor returns only after done() gave a non-null value and otherwise throws
        // AssertionError, so this assertion cannot fail.
        return stored!!
    }

    private fun type(sheet: AddRecordSheetDialog, left: String, right: String) {
        // Each field takes focus before its text changes, in the order a user's typing would
        // follow.
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText(left)
        sheet.etRight.requestFocus()
        sheet.etRight.setText(right)
    }

    @Test
    fun aSessionIsSavedWithThePickedDateAndDurationAndAnAmountOverTheMaximumIsRefused() {
        // A duration of 754 seconds is 12 min 34 s, shown as "12:34". No unit is saved, so the
        // sheet uses ml.
        val sheet = show(AddRecordSheetDialog().apply {
            arguments = bundleOf(
                "leftDeviceAddress" to "AA:01", "rightDeviceAddress" to "AA:02", "deviceName" to "AOV6863",
                "title" to "Session finished", "duration" to 754
            )
        })
        assertEquals("Session finished", sheet.binding.tvTitle.text.toString())
        assertEquals("ml", sheet.binding.tvUnitL.text.toString())
        assertEquals("12:34", sheet.tvDurationValue.text.toString())
        // The date row opens its pickers and closes the others; a year back is picked.
        sheet.binding.llDate.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.llDateP.isShown)
        assertFalse(sheet.flEndTimeP.isShown)
        // One row down moves the year from maxYear to the year before, and a past year offers all
        // twelve months.
        scrollPicker(sheet.yearPicker, false)
        assertEquals(sheet.maxYear - 1, sheet.yearPicker.value)
        assertEquals(12, sheet.monthPicker.maxValue)
        assertTrue(sheet.dateString.startsWith("${sheet.maxYear - 1}-"))
        // The duration row's pickers: a minute more.
        sheet.binding.llDuration.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.llDateP.isShown)
        // One row up on the minutes adds 60 seconds: 754 + 60 = 814, shown as "13:34" and stored
        // as totalTime.
        scrollPicker(sheet.durationMinutesTimePicker, true)
        assertEquals("13:34", sheet.tvDurationValue.text.toString())

        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("600")
        // 600 ml is over the 500 ml maximum, so the field is emptied and a toast names the limit.
        assertEquals("", sheet.etLeft.text.toString())
        assertEquals("The maximum is 500 ml.", ShadowToast.getTextOfLatestToast())

        type(sheet, "45.5", "30")
        // The end time is now; the hour picker holds 1..24 (24 for midnight in 12-hour mode).
        val hour = sheet.endTimeHourPicker.value.let { if (sheet.is24HourFormat()) it - 1 else it % 24 }
        val endMinute = hour * 60 + sheet.endTimeMinutesPicker.value
        // The record takes the day the date pickers hold.
        val key = "${sheet.yearPicker.value}-${sheet.monthPicker.value}-${sheet.dayPicker.value}"
        // clear() drops the time of day, giving midnight in the rule's zone. Calendar months count
        // from 0.
        val day = Calendar.getInstance().apply { clear(); set(sheet.yearPicker.value, sheet.monthPicker.value - 1, sheet.dayPicker.value) }
        sheet.binding.tvSave.performClick()

        // singleOrNull also requires that the day holds exactly one record.
        val record = awaitStored { runBlocking { dao.getDailyRecords(key) }.singleOrNull() }
        assertEquals(45.5f, record.left)
        assertEquals(30f, record.right)
        assertEquals(814, record.totalTime)
        assertEquals(endMinute, record.endTime)
        assertEquals("AA:01", record.leftMacAddress)
        assertEquals("AA:02", record.rightMacAddress)
        assertEquals("AOV6863", record.deviceName)
        // The stored date is that midnight in epoch seconds.
        assertEquals(day.timeInMillis / 1000, record.date)
        // With no owner callback the sheet closes itself.
        awaitStored { if (sheet.isAdded) null else true }
    }

    @Test
    fun anEditInFluidOuncesChangesTheStoredRecord() {
        // capacity_unit 1 switches the sheet to fluid ounces. commit() writes it synchronously,
        // before the sheet reads it.
        TestApp.app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putInt("capacity_unit", 1).commit()
        val day = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5) }.timeInMillis / 1000
        val id = runBlocking {
            // 300 seconds of totalTime shows as "05:00".
            dao.insertSuckRecord(SuckRecord(deviceName = "AOV6863", left = 59.15f, right = 0f, date = day, endTime = 600, totalTime = 300))
        }
        val stored = runBlocking { dao.getDailyRecords("2024-3-5") }.single()
        var closedBy: AddRecordSheetDialog? = null
        val sheet = show(AddRecordSheetDialog().apply {
            suckRecord = stored
            onSavedCallback = { closedBy = it }
        })
        assertEquals("oz", sheet.binding.tvUnitR.text.toString())
        // 59.15 ml shows as "2", at about 29.57 ml per ounce.
        assertEquals("2", sheet.etLeft.text.toString())
        assertEquals("2024-03-05", sheet.dateString)
        assertEquals("05:00", sheet.tvDurationValue.text.toString())

        // 18 oz is about 532 ml, over the 500 ml maximum, so the field is cleared.
        sheet.etRight.requestFocus()
        sheet.etRight.setText("18")
        assertEquals("", sheet.etRight.text.toString())
        type(sheet, "2", "1.5")
        sheet.binding.tvSave.performClick()

        // The stored record already has right 0, so takeIf waits until the edit lands (1.5 oz
        // becomes 44.36 ml).
        val record = awaitStored { runBlocking { dao.getDailyRecords("2024-3-5") }.singleOrNull()?.takeIf { it.right > 0f } }
        // The same id, and no row at id + 1 below, show that the edit updated the record rather
        // than inserting one.
        assertEquals(id, record.id)
        assertEquals(59.15f, record.left)
        assertEquals(44.36f, record.right)
        assertEquals(600, record.endTime)
        assertEquals(300, record.totalTime)
        // With an owner callback set, the callback receives the sheet after the save.
        awaitStored { closedBy }
        assertNull(runBlocking { dao.getRecordId(id + 1) })
    }
}
