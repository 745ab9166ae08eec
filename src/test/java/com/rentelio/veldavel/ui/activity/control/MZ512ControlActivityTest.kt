package com.rentelio.veldavel.ui.activity.control

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import app.custom.CustomStepsFragment.CustomSteps
import app.statistics2.AddRecordSheetDialog
import com.google.gson.Gson
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.editTextIn
import com.rentelio.veldavel.pickFromPopupMenu
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import backend.BackendStandIn
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pump.StandInPump

/** The MZ512 screen as Home's list opens it, against one or two stand-in MZA512 pumps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MZ512ControlActivityTest {
    private val app get() = TestApp.app
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own started backend,
     * which tearDown stops.
     */
    private val backend = BackendStandIn().start()
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * The two-pump test shows that the pump tapped in Home opens on the screen's right side, so
     * these names describe each pump's role in the other tests.
     */
    private val left = StandInPump("MZA5120001", "00:11:22:33:51:01")
    private val right = StandInPump("MZA5120002", "00:11:22:33:51:02")

    @Before
    fun setUp() = bluetoothOn()

    @After
    fun tearDown() {
        // Closed newest first, so the control screen closes before MainActivity.
        controllers.asReversed().forEach { it.close() }
        backend.stop()
        TestApp.reset()
    }

    /** Saves [pumps] as the search screen does, opens Home and taps the first one's row. */
    private fun open(vararg pumps: StandInPump): MZ512ControlActivity {
        useBackend(backend)
        runBlocking {
            pumps.forEachIndexed { i, pump ->
                pump.putInRange()
                // Aliases run MZ512-1, MZ512-2 in argument order, and createTime falls with the
                // index (10, then 9), so each row has its own creation time.
                app.deviceDao.insertDevice(VeldaVelDevice(name = "MZA512", alias = "MZ512-${i + 1}", macAddress = pump.address, createTime = 10L - i))
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers.add(it) }.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until Home has laid out one row per saved pump.
        waitFor { list.childCount == pumps.size }
        // Row 0 holds the first pump passed in (MZ512-1), as the two-pump test's names show.
        list.getChildAt(0).findViewById<View>(R.id.cl_device).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(MZ512ControlActivity::class.java, intent).setup().also { controllers.add(it) }.get()
        // Returns only once every pump is connected and at least one panel shows Stopped.
        waitFor { pumps.all { it.connected } && screen.shown().contains("Stopped") }
        return screen
    }

    /** What the screen shows: each side's label, name, time and state, then the level. */
    private fun MZ512ControlActivity.shown(): String {
        val b = binding!!
        // Builds one panel as "label name mm:ss state". The state is the mode text when it is
        // shown, otherwise the offline text, otherwise "-"; for example, "Left MZ512-1 00:00
        // Stopped".
        fun side(i: app.ui.binding.PowerStatusBinding) = listOf(
            i.lrText.text, i.nameText.text, "${i.timeMinutesText.text}:${i.timeSecondsText.text}",
            if (i.modeText.isShown) i.modeText.text else if (i.offlineBox.isShown) i.offlineText.text else "-",
        ).joinToString(" ")
        // Joins the left panel, the right panel and the level title with " | ".
        return "${side(b.leftItem)} | ${side(b.rightItem)} | ${b.titleText.text}"
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps the mode grid's cell [position]. */
    private fun MZ512ControlActivity.tapMode(position: Int) {
        val grid = binding!!.recyclerView
        // Waits for all five cells; position 4 is the custom cell, which the custom test taps.
        waitFor { grid.childCount == 5 }
        grid.getChildAt(position).findViewById<View>(R.id.fl_main).performClick()
    }

    /** Taps [view] and lets the pump's answer and the screen's 300 ms click guard pass. */
    private fun tap(view: View) {
        view.performClick()
        // Idling 400 ms clears the 300 ms click guard with time left for the pump's reply.
        idle(400)
    }

    @Test
    fun onePumpShowsItsStatusTimeAndBatteryAsItStartsAndPauses() {
        val screen = open(left)
        // With one pump, the right panel offers Add pump with no state, and the level starts at 3
        // of 9.
        assertEquals("Left MZ512-1 00:00 Stopped | Right Add pump 00:00 - | Level 3/9", screen.shown())
        assertEquals(View.VISIBLE, screen.binding!!.leftItem.powerBox.visibility)

        // press() acts as the pump's own button, so the run starts on the pump rather than from
        // the screen.
        left.press(true)
        idle(65_000)
        // The running pump reports every second; the last report came at 64 s.
        assertEquals("Left MZ512-1 01:04 Massage | Right Add pump 00:00 - | Level 3/9", screen.shown())
        left.press(false)
        idle()
        // Once stopped, the panel shows the final 65 s (01:05), and durationMap keeps it under the
        // pump's address.
        assertEquals("Left MZ512-1 01:05 Stopped | Right Add pump 00:00 - | Level 3/9", screen.shown())
        assertEquals(65, screen.durationMap[left.address])
    }

    @Test
    fun levelModeAndTheThreeSwitchesReachThePump() {
        val screen = open(left)
        val b = screen.binding!!
        // Each add or delete tap moves the level by one: 3 to 4, then two deletes to 2, shown as
        // "Level n/9".
        tap(b.addButton)
        assertEquals(4, left.level)
        assertEquals("Level 4/9", b.titleText.text.toString())
        tap(b.deleteButton)
        tap(b.deleteButton)
        assertEquals(2, left.level)
        assertEquals("Level 2/9", b.titleText.text.toString())

        // Cell 1 selects mode 2, and the grid keeps position 1 selected.
        screen.tapMode(1)
        idle(900)
        assertEquals(2, left.mode)
        assertEquals(1, screen.gearAdapter.selectedPosition)

        // The three buttons each toggle one pump switch: edit toggles light, share toggles touch
        // vibration, save toggles long vibration. A second tap on edit turns the light back off.
        tap(b.editButton)
        tap(b.shareButton)
        tap(b.saveButton)
        assertEquals(listOf(1, 1, 1), listOf(left.light, left.touchVibration, left.longVibration))
        assertEquals(listOf(true, true, true), listOf(b.editButton, b.shareButton, b.saveButton).map { it.isSelected })
        tap(b.editButton)
        assertEquals(0, left.light)
        assertFalse(b.editButton.isSelected)
    }

    @Test
    fun aCustomProgramFromTheCustomScreenIsSentStepByStep() {
        val screen = open(left)
        screen.tapMode(4)
        // The custom cell starts CustomActivity for a result, passing the device name and the left
        // pump's address.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(CustomActivity::class.java.name, started.intent.component!!.className)
        assertEquals(listOf("MZA512", left.address), listOf("deviceName", "leftDeviceAddress").map { started.intent.getStringExtra(it) })

        val steps = listOf(CustomSteps(75, 0, "Massage", 1, 5), CustomSteps(120, 0, "Express", 3, 7))
        // The steps are turned into JSON, wrapped in StepsData, and the whole is turned into JSON
        // again, as the leftStepsData extra.
        val program = StepsData(title = "", data = Gson().toJson(steps), name = "MZA512", macAddress = left.address, direction = 0, sort = 0)
        // Hands the screen the result as though CustomActivity had returned OK.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("leftStepsData", Gson().toJson(program)))
        waitFor { left.steps.size == 2 }
        // Step number, mode, level, minutes, seconds after the sequence byte.
        assertEquals(listOf(listOf(1, 1, 5, 1, 15), listOf(2, 3, 7, 2, 0)), left.steps.values.map { it.drop(1).map { b -> b.toInt() } })
        // Once the program is applied, the custom cell is titled "Custom 1".
        assertEquals("Custom 1", screen.binding!!.recyclerView.getChildAt(4).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun twoPumpsTakeTheSelectedSidesLevelAndSwapSides() {
        val screen = open(left, right)
        // The extra 1.5 s lets the second pump connect and take its side.
        idle(1500)
        // The tapped pump opened on the right, its partner on the left; each knows its side.
        assertEquals("Left MZ512-2 00:00 Stopped | Right MZ512-1 00:00 Stopped | Level 3/9", screen.shown())
        // The pump on the left panel holds side 1 and the pump on the right holds side 2.
        assertEquals(listOf(1, 2), listOf(right.side, left.side))
        val b = screen.binding!!
        // Tapping a panel selects its side, so the add button raises only that pump, from 3 to 4.
        tap(b.leftItem.root)
        tap(b.addButton)
        assertEquals(listOf(4, 3), listOf(right.level, left.level))

        tap(b.iconImage)
        assertEquals("Swap the left and right pumps?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        // Mode and level stay with the side: the new left pump takes 4, the new right (still selected) 3.
        assertEquals(listOf(4, 3), listOf(left.level, right.level))
        assertEquals("Left MZ512-1 00:00 Stopped | Right MZ512-2 00:00 Stopped | Level 3/9", screen.shown())
        // After the swap, the screen's left and right addresses follow the pumps, and each pump's
        // side value is updated to match.
        assertEquals(listOf(left.address, right.address), listOf(screen.leftDeviceAddress, screen.rightDeviceAddress))
        assertEquals(listOf(1, 2), listOf(left.side, right.side))
    }

    @Test
    fun theMenusRenameDeleteAndOpenTheAboutPage() {
        val screen = open(left)
        val b = screen.binding!!
        b.titleBar.rightBox.performClick()
        pickFromPopupMenu(listOf("About us", "User guide", "Reconnect", "Rename", "Delete"), "About us")
        val about = shadowOf(screen).nextStartedActivity
        // The about page URL is built from the backend's base URL and the device name.
        assertEquals(backend.baseUrl + "/h5/about_MZA512.html", about.getStringExtra("url"))

        // A long press on a panel opens that pump's own three-entry menu.
        b.leftItem.root.performLongClick()
        pickFromPopupMenu(listOf("Reconnect", "Rename", "Delete"), "Rename")
        editTextIn(dialog().window!!.decorView)!!.setText("Morning pump")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(left.address) }?.displayName == "Morning pump" }
        assertEquals("Morning pump", b.leftItem.nameText.text.toString())

        idle(600)
        b.leftItem.root.performLongClick()
        pickFromPopupMenu(listOf("Reconnect", "Rename", "Delete"), "Delete")
        assertEquals("Delete Morning pump?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(left.address) } == null }
        // Deleting clears the side's address to an empty string, and the panel returns to Add
        // pump.
        assertEquals("", screen.leftDeviceAddress)
        assertEquals("Add pump", b.leftItem.nameText.text.toString())
    }

    @Test
    fun powerOffOpensTheRecordSheetAndItsRecordIsSaved() {
        val screen = open(left)
        left.press(true)
        // 125 s of running is what the panel, the record sheet and the saved record must all show
        // (02:05).
        idle(125_000)
        left.press(false)
        idle()
        // The back button asks before turning off the selected left pump.
        tap(screen.binding!!.backButton)
        assertEquals("Turn off the left pump?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(400)
        assertEquals(0, left.power)
        // After power off, the left panel keeps 02:05 but shows Offline, and the level title loses
        // its number.
        assertEquals("Left MZ512-1 02:05 Offline | Right Add pump 00:00 - | Level", screen.shown())

        val sheet = screen.supportFragmentManager.findFragmentByTag("recordSheetDialog") as AddRecordSheetDialog
        // The record sheet's duration equals the session's 125 s.
        assertEquals(125, sheet.duration)
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("60")
        sheet.etRight.requestFocus()
        sheet.etRight.setText("40")
        sheet.binding.tvSave.performClick()
        // Builds the day key from the sheet's year, month and day pickers; the record DAO is then
        // queried by that key.
        val key = "${sheet.yearPicker.value}-${sheet.monthPicker.value}-${sheet.dayPicker.value}"
        waitFor { runBlocking { app.recordDao.getDailyRecords(key) }.isNotEmpty() }
        val record = runBlocking { app.recordDao.getDailyRecords(key) }.single()
        // The saved record holds the entered amounts and the 125 s session as its total time.
        assertEquals(listOf(60f, 40f, 125f), listOf(record.left, record.right, record.totalTime.toFloat()))
        assertEquals(left.address, record.leftMacAddress)
        // Both sides are off: the screen closes.
        waitFor { screen.isFinishing }
    }
}
