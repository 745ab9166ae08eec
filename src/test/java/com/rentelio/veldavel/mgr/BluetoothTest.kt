/*
 * Drives the app's DeviceViewModel against StandInPump objects on Robolectric's Bluetooth, and
 * checks what it posts on the default EventBus and what it keeps in its device list. setUp turns
 * Bluetooth on, registers an Events collector that records every posted object, and takes the
 * shared view model. tearDown unregisters the collector and resets TestApp. Helpers save a pump to
 * the device DAO, connect it, send type-4 command packets built with
 * BluetoothLeService.buildPacket, and ask for a status with sendCommand36. The tests move the
 * clock forward with idle, then filter the recorded events by type and address.
 */
package com.rentelio.veldavel.mgr

import app.devicemgr.DeviceViewModelHolder
import app.veldavel.AuthData
import app.veldavel.ChecksumUtils
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.bluetoothOn
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.waitFor
import com.rentelio.veldavel.data.model.DeviceState
import com.rentelio.veldavel.data.model.DeviceStatus
import com.rentelio.veldavel.data.model.PumpFinishMode
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.pro.BatteryTimeInfo
import com.rentelio.veldavel.data.model.pro.BaseDeviceRunStatus
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAE17
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusAov6863
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusDB6030
import com.rentelio.veldavel.data.model.pro.DeviceRunStatusMZ512
import com.rentelio.veldavel.service.BluetoothLeService
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pump.StandInPump

/** DeviceViewModel as the app reaches it, against stand-in pumps on Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    /**
     * Collects each object posted on the default EventBus while it is registered, in posting
     * order. The list only shrinks where a test or status() clears it.
     */
    class Events {
        val all = mutableListOf<Any>()

        /**
         * Subscribing to Any makes this receive every event class the view model posts, not just
         * one chosen type.
         */
        @Subscribe
        fun on(event: Any) {
            all += event
        }

        /**
         * Returns the recorded events of type T in their original order; for example,
         * of<DeviceState>() gives Connecting then Connected for one connect.
         */
        inline fun <reified T> of() = all.filterIsInstance<T>()
    }

    private val events = Events()
    private lateinit var vm: DeviceViewModel

    @Before
    fun setUp() {
        bluetoothOn()
        // The collector is registered before the view model is taken and idle runs, so events
        // posted during that start are recorded too.
        EventBus.getDefault().register(events)
        vm = DeviceViewModelHolder.deviceViewModel
        idle()
    }

    @After
    fun tearDown() {
        // Unregistering before TestApp.reset means no collector from this test is left on the
        // shared default bus.
        EventBus.getDefault().unregister(events)
        TestApp.reset()
    }

    /**
     * Inserts the pump with its name cut to six characters ("MZA5120011" is saved as "MZA512"). It
     * then waits until the view model's list holds the address and returns that listed entry
     * rather than the inserted object.
     */
    private fun saved(pump: StandInPump): VeldaVelDevice {
        runBlocking { TestApp.app.deviceDao.insertDevice(VeldaVelDevice(name = pump.name.take(6), alias = pump.name, macAddress = pump.address)) }
        waitFor { vm.getDeviceList().any { it.macAddress == pump.address } }
        return vm.getDeviceList().first { it.macAddress == pump.address }
    }

    private fun connected(pump: StandInPump): StandInPump {
        vm.connectToDevice(pump.address, false)
        idle()
        assertTrue(pump.connected)
        return pump
    }

    /**
     * Payload is the next sequence number, a sub-code and a value, each cut to one byte with
     * toByte, so a value above 255 wraps.
     */
    private fun command(pump: StandInPump, sub: Int, value: Int) = vm.sendPacket(
        pump.address, BluetoothLeService.buildPacket(4, byteArrayOf(vm.nextSequenceNumber(), sub.toByte(), value.toByte())), false,
    )

    private fun status(pump: StandInPump): BaseDeviceRunStatus {
        // Clearing first means the returned status and any BatteryTimeInfo read afterwards belong
        // to this request only. single fails if no status, or more than one, arrives for the
        // address.
        events.all.clear()
        vm.sendCommand36(pump.address, pump.newProtocol)
        idle()
        return events.of<BaseDeviceRunStatus>().single { it.macAddress == pump.address }
    }

    @Test
    fun aScanReportsThePumpsNameAndAddress() {
        val pump = StandInPump("AOVB6863A0042", "00:11:22:33:44:01").putInRange()
        val found = mutableListOf<Pair<String, String>>()
        vm.connectionListener = { name, address -> found += name to address }

        // The scan is given 180 000 ms. After 500 ms the one pump in range has been reported once
        // and the state is still Scanning; once the full time has passed the state is ScanStopped.
        vm.startScan(180_000)
        idle(500)

        assertEquals(listOf(pump.name to pump.address), found)
        assertEquals(DeviceState.Scanning, vm.deviceStateLiveData.value)
        idle(180_000)
        assertEquals(DeviceState.ScanStopped, vm.deviceStateLiveData.value)
    }

    @Test
    fun connectPostsConnectedAndStoresThePumpAsConnected() {
        val pump = StandInPump("DB6030A0007", "00:11:22:33:44:02").putInRange()
        saved(pump)

        connected(pump)

        // A single connect must post exactly these two states, Connecting before Connected, and
        // nothing else of that type.
        assertEquals(listOf(DeviceState.Connecting(pump.address), DeviceState.Connected(pump.address)), events.of<DeviceState>())
        assertTrue(vm.isConnected(pump.address))
        waitFor { vm.getDeviceList().single().status == DeviceStatus.CONNECTED }
    }

    @Test
    fun aStatusRequestBringsTheModelsRunStatusAndBattery() {
        // Each pump is paired with the run-status class its reply must be parsed into. All five
        // are connected before any status request, so their replies are told apart by address.
        val pumps = listOf(
            StandInPump("yyA001A0001", "00:11:22:33:44:03") to DeviceRunStatusAE17::class,
            StandInPump("DQAW2100002", "00:11:22:33:44:04") to DeviceRunStatusAE17::class,
            StandInPump("AOVB6863A0003", "00:11:22:33:44:05") to DeviceRunStatusAov6863::class,
            StandInPump("DB6030A0004", "00:11:22:33:44:06") to DeviceRunStatusDB6030::class,
            StandInPump("MZA5120005", "00:11:22:33:44:07") to DeviceRunStatusMZ512::class,
        )
        // All of them connected at once.
        pumps.forEach { (pump, _) -> connected(pump.putInRange()).battery = 64 }

        for ((pump, type) in pumps) {
            val status = status(pump)
            assertEquals(pump.name, type, status::class)
            assertEquals(pump.name, 2, status.powerState)
            assertEquals(listOf(64), events.of<BatteryTimeInfo>().filter { it.macAddress == pump.address }.map { it.battery })
        }
    }

    @Test
    fun aCommandChangesThePumpAndTheNextStatusShowsIt() {
        val generic = connected(StandInPump("DQAW2100002", "00:11:22:33:44:08").putInRange())
        // For this model, sub-code 4 sets strength to 9, 3 sets mode to 2 and 2 sets power to 1,
        // as the later status shows.
        command(generic, 4, 9)
        command(generic, 3, 2)
        command(generic, 2, 1)
        idle(65_000)

        val status = status(generic)
        assertEquals(listOf(1, 2, 9), listOf(status.powerState, status.mode, status.strength))
        // After 65 000 ms on the clock, the one BatteryTimeInfo from the status request carries
        // timeMinutes 65.
        assertEquals(65, events.of<BatteryTimeInfo>().single().timeMinutes)

        val amt = connected(StandInPump("AOVB6863A0009", "00:11:22:33:44:09").putInRange())
        // The AOVB6863 uses other sub-codes: 5 sets the right mode, 6 the right strength and 10
        // mute.
        command(amt, 5, 3)
        command(amt, 6, 11)
        command(amt, 10, 1)
        val amtStatus = status(amt) as DeviceRunStatusAov6863
        assertEquals(listOf(3, 11, 1), listOf(amtStatus.rightMode, amtStatus.rightStrength, amtStatus.mute))
    }

    @Test
    fun aFrameWithAWrongChecksumIsDropped() {
        val pump = connected(StandInPump("yyA0010010", "00:11:22:33:44:10").putInRange())
        val frame = pump.frame(0x25, 50, 0, 30)

        // A copy with its last byte raised by one must give no BatteryTimeInfo. The unchanged
        // frame then gives battery 50 and time 30, the second and fourth arguments of frame.
        pump.send(frame.copyOf().also { it[it.size - 1]++ })
        assertEquals(emptyList<BatteryTimeInfo>(), events.of<BatteryTimeInfo>())

        pump.send(frame)
        assertEquals(listOf(50 to 30), events.of<BatteryTimeInfo>().map { it.battery to it.timeMinutes })
    }

    @Test
    fun powerOffDisconnectsMarksThePumpOfflineAndPostsPumpFinish() {
        val pump = StandInPump("MZA5120011", "00:11:22:33:44:11").putInRange()
        val device = saved(pump)
        connected(pump)
        // Sub-code 2 with 1 starts the pump, and 40 000 ms pass so a session time is reported.
        command(pump, 2, 1)
        idle(40_000)
        // The home screen keeps the session time from BatteryTimeInfo on the listed pump.
        status(pump)
        vm.getDeviceList().single().time = events.of<BatteryTimeInfo>().single().timeMinutes
        events.all.clear()

        // Sub-code 1 with 0 powers off. Within 200 ms the last status must show powerState 0, the
        // link must be gone and the listed pump must be OFFLINE. One PumpFinishMode must carry 41,
        // the saved six-character name and the address.
        command(pump, 1, 0)
        idle(200)

        assertEquals(0, events.of<DeviceRunStatusMZ512>().single().powerState)
        assertFalse(pump.connected)
        assertFalse(vm.isConnected(pump.address))
        assertTrue(DeviceState.Disconnected(pump.address) in events.of<DeviceState>())
        assertEquals(DeviceStatus.OFFLINE, vm.getDeviceList().single().status)
        assertEquals(listOf(PumpFinishMode(41, device.name, pump.address)), events.of<PumpFinishMode>())
    }

    @Test
    fun theAuthenticationChallengeGetsTheCodeTheRuleExpects() {
        val pump = connected(StandInPump("AOVA6862A0013", "00:11:22:33:44:13").putInRange())
        // msgId 7 and the digits 123456 (0x01E240), as the search screen sends them.
        vm.sendPacket(pump.address, BluetoothLeService.buildPacket(0x26, byteArrayOf(7, 0x01, 0xE2.toByte(), 0x40)), false)
        idle()

        // The expected code adds the checksums of the fixed string, of the six digits and of msgId
        // 7, then keeps the sum modulo 256. The event must also carry 0 and 123321 in its other
        // fields.
        val code = (ChecksumUtils.checksum("9527") + ChecksumUtils.checksum("123456") + ChecksumUtils.checksum("7")) % 256
        assertEquals(listOf(AuthData(pump.address, 0, 123321, code)), events.of<AuthData>())
    }

    @Test
    fun aReconnectWithinSevenSecondsOfAManualDisconnectWaits() {
        val pump = connected(StandInPump("AOVA6862A0012", "00:11:22:33:44:12").putInRange())
        // The manual disconnect is followed by 1 000 ms, so the new connect has waited 6 900 ms at
        // the next check with only Connecting posted, and links once 7 000 ms have passed.
        vm.disconnectDevice(pump.address)
        idle(1_000)
        assertFalse(pump.connected)
        events.all.clear()

        vm.connectToDevice(pump.address, false)
        idle(5_900)
        assertEquals(listOf(DeviceState.Connecting(pump.address)), events.of<DeviceState>())
        assertFalse(pump.connected)

        idle(100)
        assertTrue(pump.connected)
        assertEquals(DeviceState.Connected(pump.address), events.of<DeviceState>().last())
    }
}
