package com.rentelio.veldavel.ui.activity.control

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.devicemgr.DeviceViewModelHolder
import app.devices.ui.DeviceListAdapter
import app.devices.ui.HomeFragment
import app.statistics2.AddRecordSheetDialog
import app.ui.SinglePickerDialog
import app.ui.binding.ActivityDb6030controlBinding
import backend.BackendStandIn
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.editTextIn
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.pickFromPopupMenu
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.ui.activity.statistics.StatisticsActivity
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import com.shawnlin.numberpicker.NumberPicker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pump.StandInPump
import java.util.concurrent.TimeUnit

/** The DB6030 screen as Home opens it, against a stand-in DB6030 (one pump, a left and a right side). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class DB6030ControlActivityTest {
    /**
     * This is a getter rather than a stored value, so each access reads TestApp.app at that
     * moment.
     */
    private val app get() = TestApp.app
    /**
     * JUnit builds a new instance for each test method, so each test gets its own started backend,
     * which tearDown stops.
     */
    private val backend = BackendStandIn().start()
    /**
     * Holds each ActivityController the test builds, in build order, so tearDown can close them
     * all.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * The second argument is the pump's address; it is stored as the device row's macAddress, and
     * records and lookups are later matched against it.
     */
    private val pump = StandInPump("DB60300042", "00:11:22:33:44:42")

    @After
    fun tearDown() {
        // Controllers are closed newest first, so the control screen closes before the
        // MainActivity that launched it.
        controllers.asReversed().forEach { it.close() }
        backend.stop()
        TestApp.reset()
    }

    /** Saves the pump, opens Home and taps its pump (ClickHandler kind 3), then opens what Home starts. */
    private fun open(): DB6030ControlActivity {
        // Bluetooth is switched on and the pump put in range before the row is inserted and
        // MainActivity is built, so Home finds a reachable pump.
        useBackend(backend)
        bluetoothOn()
        pump.putInRange()
        runBlocking { app.deviceDao.insertDevice(VeldaVelDevice(name = "DB6030", alias = "DB6030-42", macAddress = pump.address)) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        // single() fails the test unless exactly one HomeFragment is attached.
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val manager = DeviceViewModelHolder.deviceViewModel
        // The device manager loads asynchronously; the wait lets the single() on the next line see
        // the saved pump.
        waitFor { manager.getDeviceList().isNotEmpty() }
        (home.binding!!.recyclerView.adapter as DeviceListAdapter).onDeviceClick(manager.getDeviceList().single())
        // Robolectric only records started activities, so the test builds the screen itself from
        // the recorded intent, and any extras Home put on it reach the screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DB6030ControlActivity::class.java.name, intent.component!!.className)
        // visible() attaches the window so that clicks, layout and the grid's view holders behave
        // as on a device.
        val screen = Robolectric.buildActivity(DB6030ControlActivity::class.java, intent).setup().visible()
            .also { controllers += it }.get()
        // The screen is returned only once it holds a run status, which the tests' first
        // assertions depend on.
        waitFor { screen.runStatus != null }
        return screen
    }

    private val DB6030ControlActivity.views: ActivityDb6030controlBinding get() = binding!!

    /** A tap, then the time the screen's click guard needs (500 ms). */
    private fun tap(view: View) {
        view.performClick()
        // Idling 600 ms clears the 500 ms guard with 100 ms to spare, so back-to-back taps are not
        // dropped.
        idle(600)
    }

    /**
     * Gives the resource id the drawable was created from, so icons can be compared with R.mipmap
     * ids.
     */
    private fun ImageView.shows() = shadowOf(drawable).createdFromResId

    /** Left level, right level, left paused, right paused, start text. */
    private fun DB6030ControlActivity.sides() = listOf(
        views.leftStrengthText.text.toString(), views.rightStrengthText.text.toString(),
        views.leftPauseIcon.visibility == View.VISIBLE, views.rightPauseIcon.visibility == View.VISIBLE,
        views.tvStartText.text.toString(),
    )

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun opensConnectedWithTheNameBothSidesTimeAndBattery() {
        // The levels are set before open() so that the screen's first state comes from what the
        // pump reports.
        pump.leftLevel = 5
        pump.rightLevel = 11
        val screen = open()
        assertTrue(pump.connected)
        assertEquals("DB6030-42", screen.views.tvName.text.toString())
        assertEquals(View.VISIBLE, screen.views.ivPower.visibility)
        // Only the exact battery image resource is checked here.
        assertEquals(R.mipmap.p_3_3, screen.views.ivPower.shows())
        assertEquals("00:00", screen.views.timeText.text.toString())
        assertEquals(View.INVISIBLE, screen.views.layoutDisconnected.visibility)

        tap(screen.views.btnPreset)
        // The left side is selected at start, so the preset starts only the left side: its level
        // shows 05, the right side stays at 11 and paused, and the button offers Pause.
        assertEquals(listOf("05", "11", false, true, "Pause"), screen.sides())
        // Time runs; the pump tells it with its next report.
        idle(65_000)
        tap(screen.views.btnLeftGear)
        // The regex accepts 01:00 to 01:09, because the shown time is only as fresh as the pump's
        // last report after 65 s of looper time.
        assertTrue(screen.views.timeText.text.matches(Regex("01:0\\d")))
        // The gear tap raised only the left side, from 05 to 06.
        assertEquals(listOf("06", "11", false, true, "Pause"), screen.sides())
    }

    @Test
    fun eachSidePausesAndResumesOnItsOwn() {
        val screen = open()
        tap(screen.views.btnPreset)
        // Only the left side is selected, so only it starts.
        assertEquals(1 to 0, pump.leftRunning to pump.rightRunning)

        tap(screen.views.rightSideBtn)
        assertTrue(screen.views.rightSideBtn.isSelected)
        assertFalse(screen.views.leftSideBtn.isSelected)
        // The start button follows the selected side, and the right side is not running yet.
        assertEquals("Start", screen.views.tvStartText.text.toString())
        tap(screen.views.btnPreset)
        assertEquals(1 to 1, pump.leftRunning to pump.rightRunning)
        assertEquals(listOf("03", "03", false, false, "Pause"), screen.sides())

        tap(screen.views.leftSideBtn)
        tap(screen.views.btnPreset)
        // The same button pauses the selected side when it is running, leaving the other side
        // untouched.
        assertEquals(0 to 1, pump.leftRunning to pump.rightRunning)
        assertEquals(listOf("03", "03", true, false, "Start"), screen.sides())
        tap(screen.views.btnPreset)
        assertEquals(1 to 1, pump.leftRunning to pump.rightRunning)
    }

    /** Long-presses [button] and picks [value] on the level picker by scrolling it, as a finger does. */
    private fun pick(screen: DB6030ControlActivity, button: View, value: String): List<String> {
        button.performLongClick()
        idle()
        val sheet = screen.supportFragmentManager.findFragmentByTag("gearPickerSheetDialog") as SinglePickerDialog
        val picker = sheet.requireView().findViewById<NumberPicker>(R.id.timePicker)
        val options = picker.displayedValues.toList()
        // The picker's value is one more than the index in displayedValues, so steps is the signed
        // count of rows to move; for example, going from value 4 to "9" (index 8) gives 8 + 1 - 4
        // = 5 rows forward.
        val steps = options.indexOf(value) + 1 - picker.value
        if (steps != 0) picker.smoothScroll(steps > 0, Math.abs(steps))
        // No frames are drawn, so 40 rounds of 50 ms (2 s of looper time) each call computeScroll
        // by hand to move the scroller until it settles.
        repeat(40) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            picker.computeScroll()
        }
        tap(sheet.requireView().findViewById(R.id.tvOk))
        // Returns the offered values so that tests can check the range the picker allows.
        return options
    }

    @Test
    fun levelsStepAndArePickedPerSideAndModeFourKeepsThemToThree() {
        val screen = open()
        // Both gear buttons act on the selected side: btnLeftGear raises and btnRightGear lowers.
        // Starting from 3, the taps give 3 + 1 + 1 - 1 = 4 on the left while the right stays at 3.
        tap(screen.views.btnLeftGear)
        tap(screen.views.btnLeftGear)
        tap(screen.views.btnRightGear)
        assertEquals(4 to 3, pump.leftLevel to pump.rightLevel)
        // In the default mode the picker offers 1 to 12; picking "9" from 4 sets the left side to
        // 9.
        assertEquals((1..12).map { "$it" }, pick(screen, screen.views.btnLeftGear, "9"))
        assertEquals(9 to 3, pump.leftLevel to pump.rightLevel)

        tap(screen.views.rightSideBtn)
        tap(screen.views.btnRightGear)
        // With the right side selected, the lowering button takes it from 3 to 2.
        assertEquals(9 to 2, pump.leftLevel to pump.rightLevel)
        // Mode 4 on the right: its levels end at 3, the left keeps its twelve.
        val grid = screen.views.recyclerView
        // Grid positions count from 0 and pump modes from 1, so position 3 selects mode 4 (the
        // next test maps position 1 to mode 2 and position 2 to mode 3).
        tap(grid.findViewHolderForAdapterPosition(3)!!.itemView.findViewById(R.id.fl_main))
        assertEquals(4, pump.rightMode)
        tap(screen.views.btnLeftGear)
        // The right side rises from 2 to the mode's top level, 3.
        assertEquals(3, pump.rightLevel)
        tap(screen.views.btnLeftGear)
        assertEquals(3, pump.rightLevel)
        assertEquals("Already at the highest level.", ShadowToast.getTextOfLatestToast())
        // The picker for the right side now offers only 1 to 3.
        assertEquals(listOf("1", "2", "3"), pick(screen, screen.views.btnRightGear, "1"))
        assertEquals(1, pump.rightLevel)
        tap(screen.views.btnRightGear)
        assertEquals("Already at the lowest level.", ShadowToast.getTextOfLatestToast())
        tap(screen.views.leftSideBtn)
        tap(screen.views.btnLeftGear)
        // Mode 4 limits only the right side: the left side still rises from 9 to 10.
        assertEquals(10 to 1, pump.leftLevel to pump.rightLevel)
    }

    @Test
    fun aModeIsChosenForEachSideAndTheGridShowsTheSelectedSidesMode() {
        val screen = open()
        val grid = screen.views.recyclerView
        // The !! fails the test if the position has not been laid out.
        fun tile(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals(listOf("Massage", "Express", "Vibrate and suck", "Gentle"),
            (0 until 4).map { tile(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        tap(screen.views.btnPreset)
        // Tile 1 sets the left side to mode 2 while the left side is selected.
        tap(tile(1).findViewById(R.id.fl_main))
        tap(screen.views.rightSideBtn)
        tap(tile(2).findViewById(R.id.fl_main))
        assertEquals(2 to 3, pump.leftMode to pump.rightMode)
        assertEquals(R.mipmap.control3_6030_selected, tile(2).findViewById<ImageView>(R.id.iv_icon).shows())

        tap(screen.views.leftSideBtn)
        idle()
        // After switching back to the left side, the grid's selection follows the left side's mode
        // (position 1). Tile 1 shows its selected image and tile 2 returns to its unselected
        // image.
        assertEquals(1, (grid.adapter as app.control.GearAdapter).selectedPosition)
        assertEquals(R.mipmap.control2_6030_selected, tile(1).findViewById<ImageView>(R.id.iv_icon).shows())
        assertEquals(R.mipmap.control3_amt6862, tile(2).findViewById<ImageView>(R.id.iv_icon).shows())
    }

    @Test
    fun theNightLightStepsThroughItsThreeStates() {
        val screen = open()
        val light = screen.views.ivLight
        // Pairs the drawn resource with the view's alpha, since the off state is also dimmed.
        fun shown() = light.shows() to light.alpha
        // Off: a tap does nothing, a long press turns it on (the tap that ends the press sends nothing).
        tap(light)
        assertEquals(0, pump.light)
        light.performLongClick()
        tap(light)
        assertEquals(2, pump.light)
        assertEquals(R.mipmap.light_on to 1.0f, shown())
        // While the light is on, taps alternate the pump between 2 and 1.
        tap(light)
        assertEquals(1, pump.light)
        assertEquals(R.mipmap.light_on1 to 1.0f, shown())
        tap(light)
        assertEquals(2, pump.light)
        // A long press while the light is on turns it off: the pump reads 0 and the icon drops to
        // 0.7 alpha.
        light.performLongClick()
        tap(light)
        assertEquals(0, pump.light)
        assertEquals(R.mipmap.light_off to 0.7f, shown())
    }

    @Test
    fun theRecordsShortcutOpensTheStatistics() {
        val screen = open()
        tap(screen.views.btnMore)
        assertEquals(StatisticsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** Opens the menu and picks [item]. */
    private fun menu(screen: DB6030ControlActivity, item: String): AlertDialog {
        tap(screen.views.btnMenu)
        // Passes the menu's expected entries along with the one to pick; the dialog that the entry
        // opens is returned.
        pickFromPopupMenu(listOf("About us", "Connection help", "Reconnect", "Rename", "Delete"), item)
        return latestDialog()
    }

    @Test
    fun theMenuRenamesAndDeletesThePump() {
        val screen = open()
        val rename = menu(screen, "Rename")
        // The rename field starts filled with the current alias.
        val input = editTextIn(rename.window!!.decorView)!!
        assertEquals("DB6030-42", input.text.toString())
        input.setText("Night pump")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The rename reaches the device table asynchronously, so the test polls the row's
        // displayName.
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(pump.address) }?.displayName == "Night pump" }
        assertEquals("Night pump", screen.views.tvName.text.toString())

        val delete = menu(screen, "Delete")
        // The delete confirmation uses the new name.
        assertTrue(delete.findViewById<TextView>(android.R.id.message)!!.text.contains("Night pump"))
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(pump.address) } == null }
        // Deleting the pump from this screen closes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun powerOffOpensTheRecordSheetAndItsRecordIsSaved() {
        val screen = open()
        tap(screen.views.btnPreset)
        idle(90_000)
        // This gear tap makes the pump send a report, so after 90 s the shown time lands in 01:30
        // to 01:39.
        tap(screen.views.btnLeftGear)

        tap(screen.views.btnOption)
        val confirm = latestDialog()
        assertEquals("Turn off the device?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The 400 ms idle lets the power-off reach the pump, which then reports power 0 and drops
        // the connection.
        idle(400)
        assertEquals(0, pump.power)
        assertFalse(pump.connected)
        val sheet = screen.supportFragmentManager.findFragmentByTag("recordSheetDialog") as AddRecordSheetDialog
        assertEquals("Session finished", sheet.binding.tvTitle.text.toString())
        // The sheet offers the session's time, as the screen last showed it.
        val shown = screen.views.timeText.text.toString()
        assertTrue(shown.matches(Regex("01:3\\d")))
        assertEquals(shown, sheet.tvDurationValue.text.toString())

        // Each field is focused before it is filled, as a user would fill them.
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("60")
        sheet.etRight.requestFocus()
        sheet.etRight.setText("45")
        sheet.binding.tvSave.performClick()
        waitFor { screen.isFinishing }
        // single() requires that exactly one day holds records, the one just saved.
        val day = runBlocking { app.recordDao.getDistinctDates() }.single()
        val record = runBlocking { app.recordDao.getDailyRecords(day) }.single()
        // Turns the shown mm:ss into seconds; for example, "01:32" gives 60 + 32 = 92.
        val seconds = shown.substring(0, 2).toInt() * 60 + shown.substring(3).toInt()
        assertEquals(listOf(60f, 45f, seconds.toFloat()), listOf(record.left, record.right, record.totalTime.toFloat()))
        // One DB6030 pump serves both sides, so the left and right MAC fields both hold its
        // address.
        assertEquals(listOf("DB6030", pump.address, pump.address), listOf(record.deviceName, record.leftMacAddress, record.rightMacAddress))
    }
}
