package com.rentelio.veldavel.ui.activity.search

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.devicemgr.DeviceViewModelHolder
import app.ui.binding.ItemSearchBinding
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.ui.activity.control.ControlActivity
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import search.SearchResultAdapter

/** The search screen as the app opens it, against stand-in pumps, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SearchActivityTest {
    private companion object {
        const val FRAME_MS = 20L
    }

    private val app get() = TestApp.app
    private var controller: ActivityController<SearchActivity>? = null

    @Before
    fun setUp() {
        bluetoothOn()
        // By the time the user adds a pump, the home screen has bound the Bluetooth service.
        DeviceViewModelHolder.deviceViewModel
        idle()
    }

    @After
    fun tearDown() {
        controller?.close()
        TestApp.reset()
    }

    private fun open(deviceName: String? = null): SearchActivity {
        val intent = Intent(app, SearchActivity::class.java)
        deviceName?.let { intent.putExtra("deviceName", it) }
        controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        // The scan starts 500 ms after it is asked for.
        idle(500)
        return controller!!.get()
    }

    /** The list's rows as drawn at the next frame. */
    private fun SearchActivity.rows(): List<ItemSearchBinding> {
        idle(FRAME_MS)
        return (0 until deviceAdapter!!.itemCount).map {
            (binding!!.listView.findViewHolderForAdapterPosition(it) as SearchResultAdapter.DeviceViewHolder).binding
        }
    }

    private fun SearchActivity.shown() = rows().map { it.subtitleText.text.toString() }

    private fun SearchActivity.tap(alias: String) = rows().single { it.subtitleText.text.toString() == alias }.actionLayout.performClick()

    private fun saved(address: String): VeldaVelDevice? = runBlocking { app.deviceDao.findDeviceByMac(address) }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun aScanListsThePumpsTheCatalogKnows() {
        StandInPump("yyA0010042", "00:11:22:33:44:01").putInRange()
        StandInPump("Speaker0042", "00:11:22:33:44:02").putInRange()

        val screen = open()

        assertEquals(app.getString(R.string.bluetooth_scan), screen.binding!!.titleText.text.toString())
        assertEquals(View.VISIBLE, screen.binding!!.panelLayout.visibility)
        assertEquals(listOf("DQE209-42"), screen.shown())
        assertEquals(listOf(View.VISIBLE), screen.rows().map { it.titleText.visibility })
    }

    @Test
    fun tappingAPumpConnectsSavesItAndOpensItsControlScreen() {
        val pump = StandInPump("yyA0010042", "00:11:22:33:44:01").putInRange()
        val screen = open()

        screen.tap("DQE209-42")
        assertEquals(View.VISIBLE, screen.rows().single().progressBar.visibility)
        idle()
        assertTrue(pump.connected)
        idle(860)

        waitFor { saved(pump.address) != null }
        assertEquals(View.VISIBLE, screen.rows().single().iconLeft.visibility)
        assertEquals(listOf("yyA001", "DQE209-42"), saved(pump.address)!!.let { listOf(it.name, it.alias) })
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ControlActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("yyA001", pump.address, pump.address, ""),
            listOf("deviceName", "deviceAddress", "leftDeviceAddress", "rightDeviceAddress").map { started.getStringExtra(it) })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun openedForAModelTheScreenListsThatModelAndReturnsThePumpPicked() {
        StandInPump("yyA0010042", "00:11:22:33:44:01").putInRange()
        val pump = StandInPump("DQAW2100007", "00:11:22:33:44:02").putInRange()
        val screen = open("DQAW210")
        assertEquals(listOf("DQAW210-7"), screen.shown())

        screen.tap("DQAW210-7")
        idle()
        idle(860)

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals(listOf(pump.address, "DQAW210-7"), listOf(result.getStringExtra("deviceAddress"), result.getStringExtra("alias")))
        assertTrue(screen.isFinishing)
        waitFor { saved(pump.address) != null }
    }

    @Test
    fun aPumpThatNeedsAuthenticationIsSavedOnlyWhenItsReplyMatches() {
        val wrong = StandInPump("AOVA68620001", "00:11:22:33:44:01").putInRange().apply { wrongAuthCode = true }
        val right = StandInPump("AOVA68620002", "00:11:22:33:44:02").putInRange()
        val screen = open("AOVA6862")

        screen.tap("AOV6862-1")
        idle()
        assertEquals(0x26, wrong.received.last()[3].toInt())
        assertEquals(app.getString(R.string.auth_err_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(wrong.connected)
        assertFalse(screen.connecting)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), screen.rows().map { it.titleText.visibility })

        screen.tap("AOV6862-2")
        idle()
        assertTrue(right.connected)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(right.address, shadowOf(screen).resultIntent.getStringExtra("deviceAddress"))
        waitFor { saved(right.address) != null }
        assertNull(saved(wrong.address))
    }

    @Test
    fun withBluetoothOffTheScreenAsksToTurnItOnInsteadOfScanning() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        StandInPump("yyA0010042", "00:11:22:33:44:01").putInRange()
        adapter.setEnabled(false)

        val screen = open()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).nextStartedActivityForResult.intent.action)
        assertEquals(app.getString(R.string.bluetooth_scan_click), screen.binding!!.titleText.text.toString())
        assertEquals(emptyList<String>(), screen.shown())

        // Turned on: the screen scans.
        adapter.setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle(500)
        assertEquals(listOf("DQE209-42"), screen.shown())

        // Turned off again: the scan stops, the list empties and a prompt offers to turn it on.
        adapter.setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertFalse(screen.scanning)
        assertEquals(View.INVISIBLE, screen.binding!!.panelLayout.visibility)
        val prompt = latestDialog()
        assertEquals(app.getString(R.string.bluetooth_off_tip), prompt.message())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(prompt.isShowing)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun withoutThePermissionTheScreenAsksForItThenPointsToTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val screen = open()

        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()

        val prompt = latestDialog()
        assertEquals(app.getString(R.string.bluetooth_permission_needed, app.getString(R.string.app_name)), prompt.message())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:com.rentelio.veldavel", started.dataString)
    }
}
