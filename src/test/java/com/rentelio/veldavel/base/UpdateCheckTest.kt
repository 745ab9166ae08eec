/*
 * Runs the Mine tab's update check and AppUpdater's download against the local server from
 * BackendStandIn. The app's backend setting points at that server before each test, and the server
 * stops afterwards. checkUpdate() blocks on a latch until the check's callback fires, then asserts
 * that the view model is no longer checking.
 */
package com.rentelio.veldavel.base

import app.mine.CheckAppUpdateCoroutine
import app.mine.MineViewModel
import app.veldavel.AppUpdater
import app.veldavel.DownloadProgressListener
import backend.BackendStandIn
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The update check and the APK download, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own backend.
     */
    private val backend = BackendStandIn().start()

    @Before
    fun pointAtStandIn() {
        useBackend(backend)
    }

    @After
    fun tearDown() {
        backend.stop()
        TestApp.reset()
    }

    /** Runs the Mine tab's update check and waits for its answer. */
    private fun checkUpdate(): AppUpdater.UpdateInfo? {
        val done = CountDownLatch(1)
        var result: AppUpdater.UpdateInfo? = null
        val viewModel = MineViewModel()
        CheckAppUpdateCoroutine(viewModel) { result = it; done.countDown() }.run()
        // Fails the test if no answer arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertFalse(viewModel.isChecking)
        return result
    }

    @Test
    fun updateCheckComparesTheVersionsByNumberAndAnswersNothingWhenTheBackendIsDown() {
        // The installed build is 1.1.8.
        backend.version = "1.1.8"
        assertFalse(checkUpdate()!!.buildHaveNewVersion)
        // The first check sends exactly one request.
        assertEquals(listOf("/api/versions/latest/VeldaVel/0/l/en"), backend.requests)
        // Compared by number, 1.1.10 is newer than 1.1.8, although "1.1.10" sorts before "1.1.8"
        // as text.
        backend.version = "1.1.10"
        val newer = checkUpdate()!!
        assertTrue(newer.buildHaveNewVersion)
        assertEquals("${backend.baseUrl}/download/VeldaVel_1.1.10.apk", newer.downloadUrl)
        backend.version = "1.0.9"
        assertFalse(checkUpdate()!!.buildHaveNewVersion)

        backend.stop()
        // With the backend stopped, the callback still runs, with null.
        assertNull(checkUpdate())
    }

    @Test
    fun apkDownloadStoresTheFile() {
        backend.version = "1.2.0"
        val events = mutableListOf<String>()
        var stored: File? = null
        val updater = AppUpdater(TestApp.app)
        updater.progressListener = object : DownloadProgressListener {
            override fun onProgressStart() { events.add("start") }
            override fun onProgressCancel() { events.add("cancel") }
            override fun onProgressComplete(file: File) { events.add("complete") }
        }
        updater.startDownload("${backend.baseUrl}/download/VeldaVel_1.2.0.apk", "VeldaVel_1.2.0.apk") { stored = it }

        waitFor { stored != null }
        val file = stored!!
        assertEquals("VeldaVel_1.2.0.apk", file.name)
        assertArrayEquals(backend.apkBytes(), file.readBytes())
        // The listener saw the start and the completion, and no cancel.
        assertEquals(listOf("start", "complete"), events)
    }
}
