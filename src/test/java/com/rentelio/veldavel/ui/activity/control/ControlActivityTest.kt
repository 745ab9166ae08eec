package com.rentelio.veldavel.ui.activity.control

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.custom.CustomStepsFragment
import app.devicemgr.DeviceViewModelHolder
import app.ui.SinglePickerDialog
import backend.BackendStandIn
import com.google.gson.Gson
import com.rentelio.veldavel.pickFromPopupMenu
import com.shawnlin.numberpicker.NumberPicker
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The generic control screen, opened from Home's list as the app opens it, against stand-in pumps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ControlActivityTest {
    private val app get() = TestApp.app
    /**
     * Set by open; comeBack dereferences it with !!, so comeBack must only run after open.
     */
    private var controller: ActivityController<ControlActivity>? = null
    private val backend = BackendStandIn().start()

    /** The user leaves the screen and comes back: it asks the pumps for their state again. */
    private fun comeBack() {
        // Pausing and resuming makes the screen ask the pumps for their state again, and 500 ms
        // lets the replies arrive.
        controller!!.pause().resume()
        idle(500)
    }

    @After
    fun tearDown() {
        backend.stop()
        TestApp.reset()
    }

    /** Saves [pumps] (the first on the left), taps the first on Home's list and opens the screen it starts. */
    private fun open(vararg pumps: StandInPump): ControlActivity {
        useBackend(backend)
        bluetoothOn()
        pumps.forEachIndexed { i, pump ->
            pump.putInRange()
            // The first pump is LEFT with createTime 1000, and later pumps are RIGHT with 999, 998
            // and so on. The name drops the last four characters, so "yyA0010042" is saved as
            // "yyA001", the name a record later carries.
            val device = VeldaVelDevice(name = pump.name.dropLast(4), alias = "DQE209-$i", macAddress = pump.address,
                createTime = 1000L - i, direction = if (i == 0) DeviceDirection.LEFT else DeviceDirection.RIGHT)
            runBlocking { app.deviceDao.insertDevice(device) }
        }
        // Reading the holder creates the shared view model before MainActivity starts.
        DeviceViewModelHolder.deviceViewModel
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        waitFor {
            // Retries until some RecyclerView holds one item per pump and the row at position
            // pumps.size - 1 (0 for one pump, 1 for two) contains a clickable view.
            val list = find(main.window.decorView) { it is RecyclerView && it.adapter?.itemCount == pumps.size } as RecyclerView?
            row = list?.findViewHolderForAdapterPosition(pumps.size - 1)?.itemView?.let { find(it) { v -> v.hasOnClickListeners() } }
            row != null
        }
        row!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        controller = Robolectric.buildActivity(ControlActivity::class.java, intent).setup()
        val screen = controller!!.get()
        // Waits until every pump reports connected, then gives 1500 ms for their first reports to
        // reach the screen.
        waitFor { pumps.all { it.connected } }
        idle(1500)
        return screen
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match in
     * that order, or null when none matches.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun ControlActivity.side(left: Boolean) = binding!!.let { if (left) it.llStatusLeft else it.llStatusRight }

    /**
     * Joins the side's minutes and seconds texts, so "01" and "05" read as "01:05".
     */
    private fun ControlActivity.time(left: Boolean) = side(left).let { "${it.tvMinutes.text}:${it.tvSeconds.text}" }

    /** Taps the cell of the mode grid at [position]. */
    private fun ControlActivity.tapMode(position: Int) =
        find(binding!!.rvMode.findViewHolderForAdapterPosition(position)!!.itemView) { it.hasOnClickListeners() }!!.performClick()

    private fun ControlActivity.gear() = binding!!.tvGear.text.toString()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun onePumpShowsItsStateAndTakesStartLevelModeAndPowerOff() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01").apply { battery = 60 }
        val screen = open(pump)
        val left = screen.side(true)
        assertEquals(listOf("Left", "Right"), listOf(left.tvLr.text, screen.side(false).tvLr.text).map { it.toString() })
        assertEquals(View.VISIBLE, left.llPowerBox.visibility)
        // The pump's starting level 3 is shown out of 15.
        assertEquals("Level 3/15", screen.gear())

        // ivPlay starts the pump, and 700 ms later the left side shows the mode. After 65 000 ms a
        // second tap stops it, and the left time must read 01:05.
        screen.binding!!.ivPlay.performClick()
        waitFor { pump.running }
        idle(700)
        assertEquals("Massage", left.tvMode.text.toString())
        idle(65_000)
        screen.binding!!.ivPlay.performClick()
        waitFor { !pump.running }
        idle(700)
        assertEquals("01:05", screen.time(true))

        // Each gear step is awaited on the pump and followed by 600 ms before the next tap.
        screen.binding!!.ivGearUp.performClick()
        waitFor { pump.level == 4 }
        idle(600)
        screen.binding!!.ivGearDown.performClick()
        waitFor { pump.level == 3 }
        idle(600)
        // A long press opens the level picker on the current level; three rows down picks 6.
        screen.binding!!.ivGearUp.performLongClick()
        idle()
        val picker = screen.supportFragmentManager.findFragmentByTag("gearPickerSheetDialog") as SinglePickerDialog
        val wheel = picker.requireView().findViewById<NumberPicker>(R.id.timePicker)
        assertEquals(3, wheel.value)
        // The wheel opens on the current level 3, and three one-row scrolls, each settled over 40
        // rounds of 50 ms, land on 6.
        repeat(3) {
            wheel.smoothScroll(true, 1)
            repeat(40) { idle(50); wheel.computeScroll() }
        }
        picker.requireView().findViewById<View>(R.id.tvOk).performClick()
        waitFor { pump.level == 6 }
        comeBack()
        // Level 6/15 is checked after comeBack, so it comes from the pump's fresh report.
        assertEquals("Level 6/15", screen.gear())
        screen.tapMode(2)
        waitFor { pump.mode == 2 }
        idle(600)

        // ivPower asks for confirmation; the positive button powers the pump off, which ends the
        // session.
        screen.binding!!.ivPower.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { pump.power == 0 }
        idle(1000)
        // The session ended: the record sheet opens, and saving it stores the record and closes the screen.
        assertTrue(screen.recordSheet!!.dialog!!.isShowing)
        val sheet = screen.recordSheet!!
        assertEquals("01:05", sheet.tvDurationValue.text.toString())
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("50")
        sheet.etRight.requestFocus()
        sheet.etRight.setText("30")
        sheet.binding.tvSave.performClick()
        waitFor { screen.isFinishing }
        val record = runBlocking { app.recordDao.getDailyRecords(app.recordDao.getDistinctDates().single()) }.single()
        assertEquals(listOf(50f, 30f, 65), listOf(record.left, record.right, record.totalTime))
        assertEquals(listOf("yyA001", pump.address), listOf(record.deviceName, record.leftMacAddress))
    }

    @Test
    fun levelDownStopsAtTheLowestLevelOfTheMode() {
        // The Kium6862's mode 4 starts at level 6; this pump runs it at level 3.
        val pump = StandInPump("Kium68620042", "00:11:22:33:44:01").apply { mode = 4; level = 3 }
        val screen = open(pump)
        // A step down from level 3, below the mode's lowest level, must show the toast and leave
        // the pump at 3.
        screen.binding!!.ivGearDown.performClick()
        idle(600)
        assertEquals("Already at the lowest level.", ShadowToast.getTextOfLatestToast())
        assertEquals(3, pump.level)
    }

    @Test
    fun aCustomProgramGoesOutAsOneType5FramePerStep() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01")
        val screen = open(pump)
        val grid = screen.binding!!.rvMode
        // The last cell of the mode grid opens CustomActivity instead of sending a mode.
        screen.tapMode(grid.adapter!!.itemCount - 1)
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(CustomActivity::class.java.name, intent.component!!.className)

        // Two steps: 300 seconds in mode 1 at level 5, then 90 seconds in mode 2 at level 7, as
        // the expected frames below show. They are returned as RESULT_OK with the StepsData JSON
        // under leftStepsData.
        val steps = listOf(CustomStepsFragment.CustomSteps(300, 0, "Massage", 1, 5), CustomStepsFragment.CustomSteps(90, 0, "Express", 2, 7))
        val data = StepsData(title = "Night", data = Gson().toJson(steps), name = "yyA001", macAddress = pump.address, direction = 0, sort = 0)
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("leftStepsData", Gson().toJson(data)))
        waitFor { pump.steps.size == 2 }
        // Type 0x05, [seq, step (from 1), mode, level, seconds high, low], answered by type 0x04.
        assertEquals(mapOf(1 to listOf(1, 1, 5, 1, 44), 2 to listOf(2, 2, 7, 0, 90)),
            pump.steps.mapValues { (_, b) -> b.drop(1).map { it.toInt() and 0xFF } })
        val cell = screen.binding!!.rvMode.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView
        // After the program is sent, the last cell shows the program's title instead of its
        // default.
        assertEquals("Night", cell.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun twoPumpsShowBothSidesAndSwap() {
        val left = StandInPump("yyA0010042", "00:11:22:33:44:01").apply { battery = 60 }
        val right = StandInPump("yyA0010043", "00:11:22:33:44:02").apply { battery = 20 }
        val screen = open(left, right)
        // The pump saved first is on the left, as open's LEFT direction sets it.
        assertEquals(listOf(left.address, right.address), listOf(screen.leftAddress, screen.rightAddress))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(screen.side(true).llPowerBox.visibility, screen.side(false).llPowerBox.visibility))
        // With two pumps, tapping llGear opens a swap prompt. Confirming it exchanges the two
        // addresses on screen and stores the right pump's direction as LEFT.
        screen.binding!!.llGear.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertEquals(listOf(right.address, left.address), listOf(screen.leftAddress, screen.rightAddress))
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(right.address)!!.direction } == DeviceDirection.LEFT }
    }

    /** Opens the menu of the [left] or right side and picks [item]. */
    private fun ControlActivity.sideMenu(left: Boolean, item: String): AlertDialog {
        side(left).llStatus.performLongClick()
        pickFromPopupMenu(listOf("Reconnect", "Rename", "Delete"), item)
        return latestDialog()
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun thePartnerIsPickedRenamedAndDeleted() {
        val left = StandInPump("yyA0010042", "00:11:22:33:44:01")
        val screen = open(left)
        val right = StandInPump("yyA0010043", "00:11:22:33:44:02").putInRange()
        // The partner is saved after the screen opened, so the screen's device manager must pick
        // it up from the DAO; until it is paired, the right side stays empty.
        runBlocking { app.deviceDao.insertDevice(VeldaVelDevice(name = "yyA001", alias = "DQE209-43", macAddress = right.address, createTime = 2000L)) }
        waitFor { screen.deviceManager.getDeviceList().size == 2 }
        assertEquals("", screen.rightAddress)
        assertEquals("Add pump", screen.side(false).tvName.text.toString())

        // The right box opens the list of saved pumps of the model; picking one pairs it on the right.
        screen.side(false).llStatus.performClick()
        val list = find(latestDialog().window!!.decorView) { it is RecyclerView } as RecyclerView
        // The dialog's list is measured and laid out by hand at 400 by 400, so its first view
        // holder exists before it is clicked.
        list.measure(0, 0); list.layout(0, 0, 400, 400)
        list.findViewHolderForAdapterPosition(0)!!.itemView.let { find(it) { v -> v.hasOnClickListeners() }!!.performClick() }
        waitFor { right.connected }
        idle(1500)
        assertEquals(right.address, screen.rightAddress)
        assertEquals(listOf("DQE209-0", "DQE209-43"), listOf(screen.side(true).tvName.text.toString(), screen.side(false).tvName.text.toString()))
        assertEquals(View.VISIBLE, screen.side(false).llPowerBox.visibility)
        // Pairing on the right also stores RIGHT as the partner's direction in the DAO.
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(right.address)!!.direction } == DeviceDirection.RIGHT }

        val rename = screen.sideMenu(false, "Rename")
        val input = find(rename.window!!.decorView) { it is EditText } as EditText
        assertEquals("DQE209-43", input.text.toString())
        input.setText("Night pump")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The rename reaches the DAO before the right side's name changes to it.
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(right.address)!!.displayName } == "Night pump" }
        assertEquals("Night pump", screen.side(false).tvName.text.toString())

        val delete = screen.sideMenu(false, "Delete")
        assertEquals("Delete Night pump?", delete.message())
        // Deleting the partner removes it from the DAO and clears rightAddress back to "".
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(right.address) } == null }
        // The right side is free again; the left pump stays on the screen.
        assertEquals(listOf(left.address, ""), listOf(screen.leftAddress, screen.rightAddress))
        assertEquals("Add pump", screen.side(false).tvName.text.toString())
    }

    @Test
    fun aPumpThatDropsOutShowsOfflineAndReconnects() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01")
        val screen = open(pump)
        val left = screen.side(true)
        pump.goOutOfRange()
        // The screen tries again in the background a few times, then shows the side offline.
        waitFor { idle(1000); screen.leftReconnectCount == screen.maxReconnectAttempts && left.llOffline.visibility == View.VISIBLE }
        assertEquals("Tap to reconnect", left.tvOffline.text.toString())

        pump.putInRange()
        // With the pump back in range, tapping the offline box reconnects. After 1500 ms the box
        // hides and the mode text shows Stopped.
        left.llOffline.performClick()
        waitFor { pump.connected }
        idle(1500)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(left.llOffline.visibility, left.tvMode.visibility))
        assertEquals("Stopped", left.tvMode.text.toString())
    }

    @Test
    fun bluetoothOffPrompts() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01")
        val screen = open(pump)
        // Both the adapter state and a STATE_OFF broadcast are set, so the screen finds Bluetooth
        // off whichever of the two it reads. The prompt offers "Turn on", and the left side shows
        // the reconnect text.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        val prompt = latestDialog()
        assertTrue(prompt.isShowing)
        assertEquals("Turn on", prompt.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Tap to reconnect", screen.side(true).tvOffline.text.toString())
    }
}
