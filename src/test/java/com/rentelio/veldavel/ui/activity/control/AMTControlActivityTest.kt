package com.rentelio.veldavel.ui.activity.control

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.statistics2.AddRecordSheetDialog
import app.ui.SinglePickerDialog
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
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

/** The AMT control screen as Home's list opens it, against a stand-in AOVB6863 pump. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AMTControlActivityTest {
    private val app get() = TestApp.app
    private val pump = StandInPump("AOVB68630042", "00:11:22:33:44:55")
    /**
     * Holds MainActivity first and the control screen second, so tearDown closes the control
     * screen before Main.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Started when the test instance is built, before setUp; JUnit builds a new instance for each
     * test method, so each test has its own backend.
     */
    private val backend = BackendStandIn().start()

    @Before
    fun setUp() {
        bluetoothOn()
        pump.putInRange()
    }

    @After
    fun tearDown() {
        controllers.asReversed().forEach { it.close() }
        backend.stop()
        TestApp.reset()
    }

    /** Saves the pump, taps its row in Home's list and opens the screen that tap starts, connected. */
    private fun open(): AMTControlActivity {
        useBackend(backend)
        // The alias is what tvName shows, and the name AOVB6863 is what a saved record later
        // carries as deviceName.
        runBlocking { app.deviceDao.insertDevice(VeldaVelDevice(name = "AOVB6863", alias = "AOV6863-42", macAddress = pump.address, createTime = 1)) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers.add(it) }.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.cl_device).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(AMTControlActivity::class.java, intent).setup().also { controllers.add(it) }
        // runStatus only becomes non-null once a pump status has reached the screen, so every test
        // starts with the pump's state shown.
        waitFor { controller.get().runStatus != null }
        return controller.get()
    }

    /**
     * Fails with a null-pointer error if read before the screen's binding is set up.
     */
    private val AMTControlActivity.b get() = binding!!

    /** Taps [view] and lets the pump's next report in (the screen's tap locks last up to 800 ms). */
    private fun tap(view: View) {
        view.performClick()
        idle(1000)
    }

    /** The control commands the pump received, as [sub-code, value]. */
    private fun commands() = pump.received.filter { it[3] == 0x04.toByte() }.map { listOf(it[6].toInt(), it[7].toInt()) }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun showsTheNameStatusTimeAndBatteryThePumpReports() {
        pump.battery = 80
        val screen = open()
        assertEquals("AOV6863-42", screen.b.tvName.text.toString())
        assertEquals(View.INVISIBLE, screen.b.disconnectedLayout.visibility)
        assertEquals(listOf("Start", View.VISIBLE), listOf(screen.b.tvStart.text.toString(), screen.b.pauseIndicator.visibility))
        assertEquals("00:00", screen.b.tvTime.text.toString())
        assertEquals(View.VISIBLE, screen.b.ivPower.visibility)
        // At battery 80 the power icon is batteryIcon3; after the battery is dropped to 20 it must
        // switch to batteryIcon1.
        assertEquals(screen.modeInfo!!.batteryIcon3, shadowOf(screen.b.ivPower.drawable).createdFromResId)

        // On this screen btnStrength starts the pump. After tap's second, 65 000 ms and one more
        // second, the timer must read 01:06 and the label must say Pause.
        tap(screen.b.btnStrength)
        idle(65_000)
        pump.battery = 20
        idle(1000)
        assertEquals(listOf("Pause", View.INVISIBLE), listOf(screen.b.tvStart.text.toString(), screen.b.pauseIndicator.visibility))
        assertEquals("01:06", screen.b.tvTime.text.toString())
        assertEquals(screen.modeInfo!!.batteryIcon1, shadowOf(screen.b.ivPower.drawable).createdFromResId)
    }

    @Test
    fun startAndPauseToggleThePump() {
        val screen = open()
        tap(screen.b.btnStrength)
        assertTrue(pump.running)
        assertEquals("Pause", screen.b.tvStart.text.toString())
        tap(screen.b.btnStrength)
        assertFalse(pump.running)
        assertEquals("Start", screen.b.tvStart.text.toString())
        assertEquals(listOf(listOf(2, 1), listOf(2, 0)), commands())
    }

    @Test
    fun positionsLeftRightAndBoth() {
        val screen = open()
        val tabs = listOf(screen.b.btnLeft, screen.b.btnRight, screen.b.btnBoth)
        val levels = listOf(screen.b.ivLeftIndicator, screen.b.ivRightIndicator, screen.b.ivBothIndicator)
        // Each pair is a position (1 left, 2 right, 3 both) and the alphas of the left, right and
        // both indicators. The chosen single side is at 1, the other single side is dimmed to 0.4,
        // and the unused set is at 0.
        for ((position, expected) in listOf(1 to listOf(1f, 0.4f, 0f), 2 to listOf(0.4f, 1f, 0f), 3 to listOf(0f, 0f, 1f))) {
            tap(tabs[position - 1])
            assertEquals(position, pump.position)
            assertEquals(tabs.map { it == tabs[position - 1] }, tabs.map { it.isSelected })
            assertEquals(expected, levels.map { it.alpha })
        }
        // Each tab sends sub-code 9 with its position number.
        assertEquals(listOf(listOf(9, 1), listOf(9, 2), listOf(9, 3)), commands())
    }

    @Test
    fun muteTurnsOnAndOff() {
        val screen = open()
        tap(screen.b.btnMute)
        assertEquals(1, pump.mute)
        assertEquals("Mute on", screen.b.tvMute.text.toString())
        assertEquals(R.mipmap.b001_control_icon_mute_red, shadowOf(screen.b.ivMute.drawable).createdFromResId)
        tap(screen.b.btnMute)
        assertEquals(0, pump.mute)
        assertEquals("Mute off", screen.b.tvMute.text.toString())
    }

    @Test
    fun levelStepsAndPickerSetTheChosenPosition() {
        val screen = open()
        val up = screen.findViewById<View>(R.id.iv_level_add)
        val down = screen.findViewById<View>(R.id.iv_level_reduce)
        // On Both, one step up from level 3 sends [8, 4] and moves all three levels to 4; one step
        // down sends [8, 3].
        tap(up)
        assertEquals(listOf(4, 4, 4), listOf(pump.level, pump.leftLevel, pump.rightLevel))
        assertEquals("04", screen.b.tvStrength.text.toString())
        tap(down)
        assertEquals(3, pump.level)

        tap(screen.b.btnLeft)
        // After Left is chosen, the same button sends [4, 4] and moves only leftLevel, leaving
        // level and rightLevel at 3.
        tap(up)
        assertEquals(listOf(3, 4, 3), listOf(pump.level, pump.leftLevel, pump.rightLevel))
        assertEquals("04", screen.b.tvLeftStrength.text.toString())

        // A long press opens the level picker on the left level; three rows up picks 7.
        down.performLongClick()
        idle()
        val picker = screen.supportFragmentManager.findFragmentByTag("gearPickerSheetDialog") as SinglePickerDialog
        val wheel = picker.requireView().findViewById<NumberPicker>(R.id.timePicker)
        assertEquals(4, wheel.value)
        // Each one-row smoothScroll is followed by 40 rounds of 50 ms on the main looper with
        // computeScroll, so the wheel settles before the next scroll. Three rows from 4 land on 7.
        repeat(3) {
            wheel.smoothScroll(true, 1)
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
                wheel.computeScroll()
            }
        }
        picker.requireView().findViewById<View>(R.id.tvOk).performClick()
        idle(1000)
        assertEquals(7, pump.leftLevel)
        assertEquals("07", screen.b.tvLeftStrength.text.toString())
        // The full order: both up and down (sub-code 8), the Left tab (9, 1), left up (4, 4), then
        // the picker's 7 sent with sub-code 4.
        assertEquals(listOf(listOf(8, 4), listOf(8, 3), listOf(9, 1), listOf(4, 4), listOf(4, 7)), commands())

        // Both positions stop at 1, with a tip.
        tap(screen.b.btnBoth)
        // Both goes back to level 3. Two taps reach 1, and the third tap only shows the toast,
        // leaving the level at 1.
        repeat(3) { tap(down) }
        assertEquals(1, pump.level)
        assertEquals("Already at the lowest level.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aModeIsSentForTheChosenPositionAndShownSelected() {
        val screen = open()
        val grid = screen.b.rvMode
        assertEquals(listOf("Massage", "Express", "Vibrate and suck"),
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })
        // On Both, the second cell sends [7, 2] and sets pump.mode. After switching to Right, the
        // third cell sends [5, 3], leaving leftMode at 2 and setting rightMode to 3.
        tap(grid.getChildAt(1).findViewById(R.id.fl_main))
        assertEquals(listOf(7, 2), commands().single())
        assertEquals(2, pump.mode)
        assertEquals(1, screen.modeAdapter!!.selectedPosition)

        tap(screen.b.btnRight)
        tap(grid.getChildAt(2).findViewById(R.id.fl_main))
        assertEquals(listOf(2, 3), listOf(pump.leftMode, pump.rightMode))
        assertEquals(listOf(5, 3), commands().last())
        assertEquals(2, screen.modeAdapter!!.selectedPosition)
    }

    @Test
    fun theStatisticsShortcutOpensTheStatisticsScreen() {
        val screen = open()
        // On this screen btnRightStrength is the statistics shortcut.
        tap(screen.b.btnRightStrength)
        assertEquals(StatisticsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** Opens the menu and picks [item]. */
    private fun AMTControlActivity.menu(item: String): AlertDialog {
        // On this screen btnStart opens the popup menu. pickFromPopupMenu expects these five
        // entries in this order and picks item.
        tap(b.btnStart)
        pickFromPopupMenu(listOf("About us", "Connection help", "Reconnect", "Rename", "Delete"), item)
        return latestDialog()
    }

    @Test
    fun theMenuRenamesAndDeletesThePump() {
        val screen = open()
        val rename = screen.menu("Rename")
        val input = editTextIn(rename.window!!.decorView)!!
        assertEquals("AOV6863-42", input.text.toString())
        input.setText("Morning pump")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The rename is checked in the DAO before the title, because the screen's name is expected
        // to follow the stored alias.
        waitFor { runBlocking { app.deviceDao.getAllDevices().first() }.single().displayName == "Morning pump" }
        assertEquals("Morning pump", screen.b.tvName.text.toString())

        val delete = screen.menu("Delete")
        // The delete prompt names the pump by its new alias. Confirming it removes the only device
        // from the DAO and finishes the screen.
        assertEquals("Delete Morning pump?", delete.message())
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { app.deviceDao.getAllDevices().first() }.isEmpty() }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun powerOffOpensTheRecordSheetAndItsRecordIsSaved() {
        val screen = open()
        tap(screen.b.btnStrength)
        idle(65_000)
        // btnLeftStrength asks for the power-off confirmation. Confirming sends [1, 0], and the
        // pump's power drops to 0.
        tap(screen.b.btnLeftStrength)
        val confirm = latestDialog()
        assertEquals("Turn off the device?", confirm.message())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertEquals(0, pump.power)
        assertEquals(listOf(1, 0), commands().last())

        // The record sheet is looked up by its fragment tag and shows the 01:06 session length.
        val sheet = screen.supportFragmentManager.findFragmentByTag("recordSheetDialog") as AddRecordSheetDialog
        assertEquals("Session finished", sheet.binding.tvTitle.text.toString())
        assertEquals("01:06", sheet.tvDurationValue.text.toString())
        // Each field gets focus before its text is set. The saved record must hold 40 and 35 as
        // floats, total time 66, the saved name and the pump's address.
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("40")
        sheet.etRight.requestFocus()
        sheet.etRight.setText("35")
        sheet.binding.tvSave.performClick()
        waitFor { screen.isFinishing }
        val record = runBlocking { app.recordDao.getDailyRecords(app.recordDao.getDistinctDates().single()) }.single()
        assertEquals(listOf(40f, 35f, 66), listOf(record.left, record.right, record.totalTime))
        assertEquals(listOf("AOVB6863", pump.address), listOf(record.deviceName, record.leftMacAddress))
    }

    @Test
    fun bluetoothOffShowsThePrompt() {
        val screen = open()
        // Both the adapter state and a STATE_OFF broadcast are set, so the screen finds Bluetooth
        // off whether it reads the adapter or listens for the broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertEquals("Bluetooth is off. Turn it on to connect to your pump.", latestDialog().message())
        assertEquals(View.VISIBLE, screen.b.disconnectedLayout.visibility)
    }
}
