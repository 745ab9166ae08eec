package com.rentelio.veldavel.ui.activity.custom

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.custom.CustomNameFragment
import app.custom.CustomStepsFragment
import app.custom.CustomStepsFragment.CustomSteps
import app.ui.binding.HeaderListBinding
import app.ui.binding.ItemCustomBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.waitFor
import com.shawnlin.numberpicker.NumberPicker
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
import org.robolectric.shadows.ShadowToast

/** The custom programs screen as the control screens open it, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class CustomActivityTest {
    /**
     * Holds two controllers when a test opens the screen a second time; all are closed in
     * tearDown.
     */
    private val controllers = ArrayList<ActivityController<CustomActivity>>()
    private val stepsDao get() = TestApp.app.stepsDao
    /**
     * The TypeToken keeps the List<CustomSteps> element type that erasure drops, so Gson builds
     * CustomSteps rather than maps.
     */
    private val stepsType = object : TypeToken<List<CustomSteps>>() {}.type

    @After
    fun tearDown() {
        controllers.forEach { it.close() }
        TestApp.reset()
    }

    /** Opens the screen with the extras of ControlActivity's custom tile (CustomActivityLauncher). */
    private fun open(deviceName: String = "yyA001"): CustomActivity {
        // AA:01 is the left side and AA:02 the right; each comes back as that side's stored
        // macAddress.
        val intent = Intent(TestApp.app, CustomActivity::class.java)
            .putExtra("deviceName", deviceName)
            .putExtra("leftDeviceAddress", "AA:01")
            .putExtra("rightDeviceAddress", "AA:02")
        val controller = Robolectric.buildActivity(CustomActivity::class.java, intent).setup().visible()
        controllers += controller
        // Ready once the slot tabs show and the selected slot's page is resumed with its views.
        waitFor { controller.get().binding!!.llTab.visibility == View.VISIBLE && page(controller.get()) != null }
        return controller.get()
    }

    /** The page of the selected program slot. */
    private fun page(activity: CustomActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<CustomStepsFragment>().firstOrNull { it.isResumed && it.binding != null }

    private fun HeaderListBinding.rows(): List<ItemCustomBinding> {
        // Lets rows added by earlier clicks be laid out; a row not yet laid out has no view holder
        // and the !! fails.
        idle(20)
        return (0 until recyclerView.adapter!!.itemCount).map {
            ItemCustomBinding.bind(recyclerView.findViewHolderForAdapterPosition(it)!!.itemView)
        }
    }

    private fun HeaderListBinding.texts() = rows().map { "${it.tvFun.text} | ${it.tvGear.text} | ${it.tvTime.text}" }

    /** The open option sheet's rows; a tap on [option] picks it. */
    private fun pick(activity: CustomActivity, option: String) {
        idle()
        // The last DialogFragment is the sheet opened most recently.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val list = sheet.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        val row = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle) }
            .first { it.text == option }
        row.performClick()
        // Lets the sheet close and the row update before it is read.
        idle(600)
    }

    /** A long press on [row] and a drag of it [rows] rows down (up when negative), as a finger does it. */
    private fun drag(list: RecyclerView, row: Int, rows: Int) {
        val item = list.findViewHolderForAdapterPosition(row)!!.itemView
        val x = item.width / 2f
        var y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        // Every event carries the same down time, so they form one gesture.
        fun send(action: Int) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        send(MotionEvent.ACTION_DOWN)
        // Holding past the long-press timeout starts the drag.
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        // A row swaps once the dragged one has passed its edge.
        repeat(Math.abs(rows) * 4 + 1) {
            // Quarter-row steps: for rows = 1, five moves carry the finger 1.25 rows down.
            y += Math.signum(rows.toFloat()) * item.height / 4f
            send(MotionEvent.ACTION_MOVE)
            idle(20)
        }
        send(MotionEvent.ACTION_UP)
        idle(500)
    }

    @Test
    fun stepsAddedOnBothSidesReorderedAndOneRemovedAreSavedInRoom() {
        val activity = open()
        val page = page(activity)!!
        val left = page.binding!!.leftContent
        val right = page.binding!!.rightContent
        assertEquals("Custom 1", page.binding!!.tvTitle.text.toString())
        assertEquals(listOf("Custom 1", "Custom 2", "Custom 3"), listOf(activity.binding!!.tvCustom1, activity.binding!!.tvCustom2, activity.binding!!.tvCustom3).map { it.text.toString() })
        assertTrue(activity.binding!!.tvCustom1.isSelected)

        // New steps start as Massage, level 1, 30 s.
        repeat(3) { left.addButton.performClick() }
        right.addButton.performClick()
        // The second left step: mode, level and duration from their sheets.
        left.rows()[1].tvFun.performClick()
        pick(activity, "Express")
        left.rows()[1].tvGear.performClick()
        pick(activity, "5")
        left.rows()[1].ivTimeArrow.performClick()
        idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<CustomStepsFragment.DurationPickerSheet>().single()
        val minutes = sheet.dialog!!.findViewById<NumberPicker>(R.id.duration_minutes_time_picker)
        // Scrolls the minutes two places; with the seconds left at 30 this gives 2 min 30 s.
        minutes.smoothScroll(true, 2)
        repeat(40) { idle(50); minutes.computeScroll() }
        sheet.dialog!!.findViewById<View>(R.id.tvOk).performClick()
        idle(600)
        right.rows()[0].tvGear.performClick()
        pick(activity, "9")
        assertEquals(
            listOf("Massage | 1 | 0 min 30 sec", "Express | 5 | 2 min 30 sec", "Massage | 1 | 0 min 30 sec"),
            left.texts()
        )

        // The first step is dragged below the edited one, and the last one deleted.
        drag(left.recyclerView, 0, 1)
        left.rows()[2].ivDel.performClick()
        assertEquals(listOf("Express | 5 | 2 min 30 sec", "Massage | 1 | 0 min 30 sec"), left.texts())

        page.binding!!.saveText.performClick()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        waitFor { runBlocking { stepsDao.getSteps("yyA001") }.size == 2 }
        val stored = runBlocking { stepsDao.getSteps("yyA001") }.associateBy { it.direction }
        val leftSteps = Gson().fromJson<List<CustomSteps>>(stored.getValue(0).data, stepsType)
        // The mode is stored as its command (Express is 2) and the time in seconds: 150 is 2 min
        // 30 s.
        assertEquals(listOf(Triple(2, 5, 150L), Triple(1, 1, 30L)), leftSteps.map { Triple(it.funCmd, it.gear, it.time) })
        assertEquals("AA:01", stored.getValue(0).macAddress)
        val rightSteps = Gson().fromJson<List<CustomSteps>>(stored.getValue(1).data, stepsType)
        assertEquals(listOf(Triple(1, 9, 30L)), rightSteps.map { Triple(it.funCmd, it.gear, it.time) })
        // Direction 0 is the left side and 1 the right; an unnamed slot stores an empty title.
        assertEquals(listOf("AA:02", ""), listOf(stored.getValue(1).macAddress, stored.getValue(1).title))

        // Opened again, the slot shows its stored steps.
        val again = page(open())!!.binding!!
        assertEquals(listOf("Express | 5 | 2 min 30 sec", "Massage | 1 | 0 min 30 sec"), again.leftContent.texts())
        assertEquals(listOf("Massage | 9 | 0 min 30 sec"), again.rightContent.texts())
    }

    @Test
    fun noMoreStepsThanTheModelAllowsAreAdded() {
        // The MZ512 takes up to 4 steps a side.
        val left = page(open("MZA512"))!!.binding!!.leftContent
        // The fifth tap adds nothing and shows the limit.
        repeat(5) { left.addButton.performClick() }
        assertEquals(4, left.rows().size)
        assertEquals("You can add up to 4 steps.", ShadowToast.getTextOfLatestToast())

        // A second tap on a delete icon whose row is already going removes no other row.
        val delete = left.rows()[0].ivDel
        delete.performClick()
        // The second tap must be ignored while the first row is being removed.
        delete.performClick()
        assertEquals(3, left.rows().size)
    }

    @Test
    fun aModelThatTheCatalogLacksTakesNoSteps() {
        // A model the catalog lacks has no step limit to read, so adding fails.
        val right = page(open("XX0001"))!!.binding!!.rightContent
        right.addButton.performClick()
        assertEquals(0, right.rows().size)
        assertEquals("Could not read the device information.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aStoredSideThatDoesNotParseIsLeftEmpty() {
        val steps = Gson().toJson(listOf(CustomSteps(funTitleResId = R.string.mode_massage, funTitle = "Massage", funCmd = 1, gear = 2)))
        runBlocking {
            // The right side's data is not valid JSON steps, while the left side's is.
            stepsDao.insertSteps(StepsData(title = "", data = "not steps", name = "yyA001", macAddress = "AA:02", direction = 1, sort = 0))
            stepsDao.insertSteps(StepsData(title = "", data = steps, name = "yyA001", macAddress = "AA:01", direction = 0, sort = 0))
        }
        val page = page(open())!!.binding!!
        // A stored step without a time shows the default 30 s.
        assertEquals(listOf("Massage | 2 | 0 min 30 sec"), page.leftContent.texts())
        assertEquals(0, page.rightContent.rows().size)
    }

    @Test
    fun aRenamedSlotKeepsItsName() {
        val activity = open()
        val page = page(activity)!!
        page.binding!!.leftContent.addButton.performClick()
        page.binding!!.saveText.performClick()
        waitFor { runBlocking { stepsDao.getSteps("yyA001") }.isNotEmpty() }

        page.binding!!.llEditName.performClick()
        idle()
        val namePage = activity.supportFragmentManager.fragments.filterIsInstance<CustomNameFragment>().single()
        val nameInput = namePage.requireView().findViewById<EditText>(R.id.et_name)
        // The name field starts empty though the tab shows the default "Custom 1".
        assertEquals("", nameInput.text.toString())
        nameInput.setText("Morning")
        namePage.requireView().findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is CustomNameFragment })
        assertEquals("Morning", activity.binding!!.tvCustom1.text.toString())
        assertEquals("Morning", page.binding!!.tvTitle.text.toString())
        // The stored program takes the name at once.
        waitFor { runBlocking { stepsDao.getSteps("yyA001") }.single().title == "Morning" }

        val again = open()
        assertEquals("Morning", again.binding!!.tvCustom1.text.toString())
        assertEquals("Morning", page(again)!!.binding!!.tvTitle.text.toString())
    }

    @Test
    fun runningAProgramReturnsItsStepsToTheControlScreen() {
        val activity = open("MZA512")
        val page = page(activity)!!
        page.binding!!.leftContent.addButton.performClick()
        page.binding!!.leftContent.addButton.performClick()
        page.binding!!.rightContent.addButton.performClick()
        page.binding!!.rightContent.rows()[0].tvFun.performClick()
        // Let-down is sent as command 2.
        pick(activity, "Let-down")
        page.binding!!.runText.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // As ControlActivityResultCallback and MZ512ResultCallback read it: a StepsData per side.
        val left = Gson().fromJson(result.getStringExtra("leftStepsData"), StepsData::class.java)
        val right = Gson().fromJson(result.getStringExtra("rightStepsData"), StepsData::class.java)
        // The first slot goes back with sort 0; the left side has direction 0.
        assertEquals(listOf("MZA512", "AA:01", "0", "0"), listOf(left.name, left.macAddress, "${left.direction}", "${left.sort}"))
        assertEquals(listOf(1, 1), Gson().fromJson<List<CustomSteps>>(left.data, stepsType).map { it.funCmd })
        assertEquals(listOf("AA:02", "1"), listOf(right.macAddress, "${right.direction}"))
        assertEquals(listOf(2), Gson().fromJson<List<CustomSteps>>(right.data, stepsType).map { it.funCmd })
        // The program that ran is stored as each side's selected one.
        waitFor { runBlocking { stepsDao.getSteps("MZA512") }.count { it.isSelected } == 2 }
    }
}
