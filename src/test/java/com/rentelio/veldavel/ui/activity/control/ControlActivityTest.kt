package com.rentelio.veldavel.ui.activity.control

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.custom.CustomStepsFragment
import app.devicemgr.DeviceViewModelHolder
import com.google.gson.Gson
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.DeviceDirection
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.ui.activity.custom.CustomActivity
import com.rentelio.veldavel.ui.activity.main.MainActivity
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
import pump.StandInPump

/** The generic control screen, opened from Home's list as the app opens it, against stand-in pumps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ControlActivityTest {
    private val app get() = TestApp.app
    private var controller: ActivityController<ControlActivity>? = null

    /** The user leaves the screen and comes back: it asks the pumps for their state again. */
    private fun comeBack() {
        controller!!.pause().resume()
        idle(500)
    }

    @After
    fun tearDown() = TestApp.reset()

    /** Saves [pumps] (the first on the left), taps the first on Home's list and opens the screen it starts. */
    private fun open(vararg pumps: StandInPump): ControlActivity {
        bluetoothOn()
        pumps.forEachIndexed { i, pump ->
            pump.putInRange()
            val device = VeldaVelDevice(name = pump.name.take(6), alias = "DQE209-$i", macAddress = pump.address,
                createTime = 1000L - i, direction = if (i == 0) DeviceDirection.LEFT else DeviceDirection.RIGHT)
            runBlocking { app.deviceDao.insertDevice(device) }
        }
        DeviceViewModelHolder.deviceViewModel
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        waitFor {
            val list = find(main.window.decorView) { it is RecyclerView && it.adapter?.itemCount == pumps.size } as RecyclerView?
            row = list?.findViewHolderForAdapterPosition(pumps.size - 1)?.itemView?.let { find(it) { v -> v.hasOnClickListeners() } }
            row != null
        }
        row!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        controller = Robolectric.buildActivity(ControlActivity::class.java, intent).setup()
        val screen = controller!!.get()
        waitFor { pumps.all { it.connected } }
        idle(1500)
        return screen
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun ControlActivity.side(left: Boolean) = binding!!.let { if (left) it.llStatusLeft else it.llStatusRight }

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
        assertEquals("Level 3/15", screen.gear())

        screen.binding!!.ivPlay.performClick()
        waitFor { pump.running }
        comeBack()
        assertEquals("Massage", left.tvMode.text.toString())
        idle(65_000)
        screen.binding!!.ivPlay.performClick()
        waitFor { !pump.running }
        comeBack()
        assertEquals("01:05", screen.time(true))

        screen.binding!!.ivGearUp.performClick()
        waitFor { pump.level == 4 }
        idle(600)
        screen.binding!!.ivGearDown.performClick()
        waitFor { pump.level == 3 }
        idle(600)
        screen.tapMode(2)
        waitFor { pump.mode == 2 }
        idle(600)

        screen.binding!!.ivPower.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { pump.power == 0 }
        idle(1000)
        // The session ended: the record sheet opens.
        assertTrue(screen.recordSheet!!.dialog!!.isShowing)
    }

    @Test
    fun aCustomProgramGoesOutAsOneType5FramePerStep() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01")
        val screen = open(pump)
        val grid = screen.binding!!.rvMode
        screen.tapMode(grid.adapter!!.itemCount - 1)
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(CustomActivity::class.java.name, intent.component!!.className)

        val steps = listOf(CustomStepsFragment.CustomSteps(300, 0, "Massage", 1, 5), CustomStepsFragment.CustomSteps(90, 0, "Express", 2, 7))
        val data = StepsData(title = "Night", data = Gson().toJson(steps), name = "yyA001", macAddress = pump.address, direction = 0, sort = 0)
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("leftStepsData", Gson().toJson(data)))
        waitFor { pump.steps.size == 2 }
        // Type 0x05, [seq, step (from 1), mode, level, seconds high, low], answered by type 0x04.
        assertEquals(mapOf(1 to listOf(1, 1, 5, 1, 44), 2 to listOf(2, 2, 7, 0, 90)),
            pump.steps.mapValues { (_, b) -> b.drop(1).map { it.toInt() and 0xFF } })
        val cell = screen.binding!!.rvMode.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView
        assertEquals("Night", cell.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun twoPumpsShowBothSidesAndSwap() {
        val left = StandInPump("yyA0010042", "00:11:22:33:44:01").apply { battery = 60 }
        val right = StandInPump("yyA0010043", "00:11:22:33:44:02").apply { battery = 20 }
        val screen = open(left, right)
        assertEquals(listOf(left.address, right.address), listOf(screen.leftAddress, screen.rightAddress))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(screen.side(true).llPowerBox.visibility, screen.side(false).llPowerBox.visibility))
        screen.binding!!.llGear.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertEquals(listOf(right.address, left.address), listOf(screen.leftAddress, screen.rightAddress))
        waitFor { runBlocking { app.deviceDao.findDeviceByMac(right.address)!!.direction } == DeviceDirection.LEFT }
    }
}
