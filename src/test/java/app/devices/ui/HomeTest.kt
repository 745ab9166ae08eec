/*
 * Robolectric tests of the home tab inside MainActivity. Each test writes saved pumps to the
 * device DAO before the screen opens, then works the rows, the long-press menu, the add area, the
 * permission and Bluetooth prompts, and the record sheet that follows a session. Every screen is
 * opened through open, which keeps its controller so tearDown can close it. The BackendStandIn is
 * started per test instance and stopped afterwards, and TestApp is reset between tests. Waits go
 * through waitFor and idle rather than fixed sleeps in the test body.
 */
package app.devices.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.devicemgr.DeviceViewModelHolder
import app.statistics2.AddRecordSheetDialog
import app.veldavel.PermissionHelper
import backend.BackendStandIn
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.editTextIn
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.mgr.BluetoothServiceManager
import com.rentelio.veldavel.pickFromPopupMenu
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.flow.first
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
import pump.StandInPump

/** The home tab as the main screen opens it: the saved pumps, their menu and the add area. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class HomeTest {
    private val app get() = TestApp.app
    /**
     * JUnit makes a new instance for each test method, so each test starts its own backend, which
     * tearDown stops.
     */
    private val backend = BackendStandIn().start()

    private val controllers = mutableListOf<ActivityController<*>>()

    /** Opens [type] as the system would; the screens are closed after the test. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().also { controllers.add(it) }.get()

    @After
    fun tearDown() {
        // Reversed so that screens opened later close before the screens beneath them.
        controllers.asReversed().forEach { it.close() }
        backend.stop()
        TestApp.reset()
    }

    /**
     * The pumps are inserted with runBlocking, so they are stored before MainActivity first reads
     * the list.
     */
    private fun openMain(vararg saved: VeldaVelDevice): MainActivity {
        useBackend(backend)
        runBlocking { saved.forEach { app.deviceDao.insertDevice(it) } }
        return open(MainActivity::class.java)
    }

    /** The rows' names and shown status texts. */
    private fun RecyclerView.rows() = (0 until childCount).map { i ->
        val row = getChildAt(i)
        // Each row shows exactly one of the three status groups. The first visible group's first
        // child holds the status text, and first throws if none is shown.
        val status = listOf(R.id.ll_connect, R.id.llConnecting, R.id.llOffline).map { row.findViewById<ViewGroup>(it) }
            .first { it.isShown }.getChildAt(0) as TextView
        row.findViewById<TextView>(R.id.tv_name).text.toString() + ": " + status.text
    }

    /** Long-presses [row] and picks [item] of its menu. */
    private fun RecyclerView.menu(row: Int, item: String): AlertDialog {
        // A long press on the row's cl_device opens the popup with Rename and Delete. Picking
        // either leads to an AlertDialog, which is returned.
        getChildAt(row).findViewById<View>(R.id.cl_device).performLongClick()
        pickFromPopupMenu(listOf("Rename", "Delete"), item)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun listsRenamesAndDeletesSavedPumps() {
        // createTime 1 and 2 set the order: the list puts the newest first, so DB6030 is row 0.
        val main = openMain(
            VeldaVelDevice(name = "AOVB6863", alias = "AOVB6863", macAddress = "00:11:22:33:44:55", createTime = 1),
            VeldaVelDevice(name = "DB6030", alias = "DB6030", macAddress = "00:11:22:33:44:66", createTime = 2),
        )
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        // Newest first.
        assertEquals(listOf("DB6030: Offline", "AOVB6863: Offline"), list.rows())

        val rename = list.menu(0, "Rename")
        val input = editTextIn(rename.window!!.decorView)!!
        // The rename dialog starts with the pump's current alias.
        assertEquals("DB6030", input.text.toString())
        input.setText("Left pump")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.rows().first() == "Left pump: Offline" }
        assertFalse(rename.isShowing)

        // After the rename, row 1 is AOVB6863, so it is the one deleted. The stored DB6030 keeps
        // its name, which shows that a rename changes only the alias.
        val delete = list.menu(1, "Delete")
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.childCount == 1 }
        assertEquals(listOf("Left pump: Offline"), list.rows())
        assertEquals(listOf("DB6030"), runBlocking { app.deviceDao.getAllDevices().first() }.map { it.name })
    }

    @Test
    fun aRenameLeavesTheConnectedPumpsConnected() {
        bluetoothOn()
        val pumps = listOf(StandInPump("AOVB6863A0001", "00:11:22:33:44:55"), StandInPump("DB6030A0002", "00:11:22:33:44:66"))
        // Each saved name is the first six characters of the advertised name, and the alias is the
        // full name. createTime i + 1 makes the second pump the newest, so it is row 0.
        val main = openMain(*pumps.mapIndexed { i, it -> VeldaVelDevice(name = it.name.take(6), alias = it.name, macAddress = it.address, createTime = i + 1L) }.toTypedArray())
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        pumps.forEach { DeviceViewModelHolder.deviceViewModel.connectToDevice(it.putInRange().address, false) }
        // The rows show the aliases, and both must reach Connected before the rename.
        waitFor { list.rows() == listOf("DB6030A0002: Connected", "AOVB6863A0001: Connected") }

        val rename = list.menu(0, "Rename")
        editTextIn(rename.window!!.decorView)!!.setText("Left pump")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits only for the new alias, then checks that neither pump dropped its connection.
        waitFor { list.rows().first().startsWith("Left pump") }
        assertEquals(listOf("Left pump: Connected", "AOVB6863A0001: Connected"), list.rows())
    }

    @Test
    fun addAreaOpensTheSearchScreen() {
        val main = openMain()
        val add = main.findViewById<View>(R.id.cl_add)
        assertEquals("Add device", ((add as ViewGroup).getChildAt(0) as TextView).text.toString())
        add.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        // Without a deviceName, the search screen goes on to a control screen rather than
        // returning a result.
        assertFalse(intent.hasExtra("deviceName"))
    }

    @Test
    fun missingPermissionsAndBluetoothOffArePrompted() {
        val main = openMain()
        waitFor { shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        // Denies every requested permission (-1 is PERMISSION_DENIED), which should lead to the
        // settings prompt.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        idle()
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Permission required", settings.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Closes the first MainActivity and drops it from the list, so tearDown does not close it
        // twice.
        controllers.removeAt(0).close()

        shadowOf(app).grantPermissions(*PermissionHelper.bluetoothPermissions())
        TestApp.reset()
        val again = openMain()
        // Waits for a dialog other than the permission prompt, which is then expected to be the
        // Bluetooth prompt.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && ShadowDialog.getLatestDialog() !== settings }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the Bluetooth prompt asks the system to turn Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(again).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun homeMadeAgainPromptsOnceWhenTheServiceComesUpWithBluetoothOff() {
        shadowOf(app).grantPermissions(*PermissionHelper.bluetoothPermissions())
        val main = openMain()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // Home's view is destroyed and made again, as when it comes back from the back stack.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        // Detaching and attaching destroys and rebuilds the fragment's view while the fragment
        // itself is kept.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        idle()
        val shown = ShadowDialog.getShownDialogs().size
        BluetoothServiceManager.getInstance(app).onServiceBound!!.invoke()
        idle()
        // One service-bound callback must add exactly one dialog, even though home's view was made
        // twice.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aSessionThatEndsWhileHomeIsInFrontOpensTheRecordSheet() {
        bluetoothOn()
        // A model that reports its time while it runs, once its screen asks (ControlStartStopTask).
        val pump = StandInPump("MZA5170042", "00:11:22:33:44:01").putInRange()
        val main = openMain(VeldaVelDevice(name = "MZA517", alias = "MZA517", macAddress = pump.address))
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.cl_device).performClick()
        // The home screen is paused and stopped, as if the control screen now covers it. The
        // control screen is built from the intent that home started.
        controllers[0].pause().stop()
        val control = Robolectric.buildActivity(ControlActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        controllers.add(control)
        waitFor { pump.connected }
        // Gives the connection time to settle before play is pressed.
        idle(1500)
        control.get().binding!!.ivPlay.performClick()
        waitFor { pump.running }
        // The pump runs for 38 seconds of clock time before home comes back.
        idle(38_000)

        // Home comes to the front while the pump is still connected and reporting; then it is switched off on it.
        control.pause().stop()
        // Home returns to the front while the pump still reports, and the power press then ends
        // the session.
        controllers[0].start().resume()
        idle(2_000)
        pump.pressPower()
        waitFor { main.supportFragmentManager.findFragmentByTag("recordSheetDialog")?.isResumed == true }
        val sheet = main.supportFragmentManager.findFragmentByTag("recordSheetDialog") as AddRecordSheetDialog
        assertEquals("Session finished", sheet.binding.tvTitle.text.toString())
        // The last report of the pump's time (39 or 40 s, it reports every second), and a second more.
        assertTrue(sheet.tvDurationValue.text.toString(), sheet.tvDurationValue.text.toString() in listOf("00:40", "00:41"))
        sheet.etLeft.requestFocus()
        sheet.etLeft.setText("60")
        // Saves an amount of 60 for the left side.
        sheet.binding.tvSave.performClick()
        waitFor { !sheet.isAdded }

        main.binding!!.tabBar.tabViews[1].performClick()
        idle()
        val statistics = main.supportFragmentManager.fragments.first { it is StatisticsFragment } as StatisticsFragment
        // The statistics tab is at index 1; its total must show the saved 60.
        waitFor { statistics.binding?.totalsPanel?.sizeText?.text?.toString() == "60" }
        // The single record of the selected day must name the pump's address on its left side.
        assertEquals(pump.address, runBlocking { app.recordDao.getDailyRecords(statistics.selectedDate) }.single().leftMacAddress)
    }
}
