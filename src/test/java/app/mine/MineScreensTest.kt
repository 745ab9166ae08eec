/*
 * Robolectric tests of the Mine tab and the screens it opens. They cover the update check against
 * BackendStandIn, the settings pickers with their stored values and effects, the language switch
 * and restart, sharing and saving the app image, and the help pages. Every screen is opened
 * through open and closed in reverse order after the test. After the screens are closed, the night
 * mode is restored, the backend is stopped and TestApp is reset.
 */
package app.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.ui.SinglePickerDialog
import backend.BackendStandIn
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.data.model.CapacityUnit
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.ui.activity.help.HelpActivity
import com.rentelio.veldavel.ui.activity.main.MainActivity
import com.rentelio.veldavel.ui.activity.setting.LanguageActivity
import com.rentelio.veldavel.ui.activity.setting.SettingsActivity
import com.rentelio.veldavel.ui.activity.setting.ShareAppActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import com.rentelio.veldavel.useBackend
import com.rentelio.veldavel.waitFor
import com.shawnlin.numberpicker.NumberPicker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/** The Mine tab and the screens it opens: update check, settings, language, share and help. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MineScreensTest {
    private val app get() = TestApp.app
    private val backend = BackendStandIn().start()

    @Before
    fun pointAtStandIn() {
        // Every test points the app at this backend before any screen opens.
        useBackend(backend)
    }

    @After
    fun tearDown() {
        // Closed first: a change of night mode recreates every open screen.
        controllers.asReversed().forEach { it.close() }
        // The night mode is process-wide, and the theme test sets MODE_NIGHT_YES, so it is put
        // back for the following tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        backend.stop()
        TestApp.reset()
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().also { controllers.add(it) }.get()

    /** Taps [row] of a list. */
    private fun RecyclerView.tap(row: Int) {
        // Taps by adapter position, then lets the main looper run what the click posted.
        findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    @Test
    fun updateCheckShowsTheNewerVersion() {
        val main = open(MainActivity::class.java)
        // Home's silent check at start finds the installed version.
        waitFor { backend.requests.size == 1 }
        backend.version = "1.2.0"
        main.binding!!.tabBar.tabViews[2].performClick()
        idle()
        // The installed version is 1.1.8, and the backend now offers 1.2.0, so the manual check
        // must offer it.
        assertEquals("Version 1.1.8", main.findViewById<TextView>(R.id.tv_version).text.toString())
        main.findViewById<View>(R.id.ll_check_update).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("New version 1.2.0 available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Version 1.2.0 (en): fixes and improvements.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The tap on check update made exactly one more request.
        assertEquals(2, backend.requests.size)

        // The download fails, the backend being gone: the browser is offered instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the backend stopped, the download fails, and the browser fallback is asked for.
        backend.stop()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor {
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString() ==
                "Could not install the update. Download it in your browser instead?"
        }
    }

    @Test
    fun settingsStoreUnitThemeAndLanguageAndTheyTakeEffect() {
        val settings = open(SettingsActivity::class.java)
        val list = settings.binding!!.recyclerView
        val units = mutableListOf<Int>()
        // Collects each CapacityUnit posted on the default EventBus while the unit is picked.
        val subscriber = object {
            @Subscribe
            fun onUnit(unit: CapacityUnit) { units.add(unit.unitType) }
        }
        EventBus.getDefault().register(subscriber)
        /** Opens [row]'s picker and picks the option [steps] rows down, as a swipe does. */
        fun pick(row: Int, steps: Int) {
            list.tap(row)
            val sheet = (settings.supportFragmentManager.findFragmentByTag("datePickerSheetDialog") as SinglePickerDialog).requireView()
            val picker = sheet.findViewById<NumberPicker>(R.id.timePicker)
            // smoothScroll alone does not move the picker here: 40 rounds of 50 ms with
            // computeScroll drive its scroller for 2 seconds so it comes to rest on the new row.
            picker.smoothScroll(true, steps)
            repeat(40) { idle(50); picker.computeScroll() }
            sheet.findViewById<View>(R.id.tvOk).performClick()
            idle(500)
        }
        // Row 1 is the capacity unit, and one step down picks unit 1, stored as capacity_unit and
        // shown as "oz".
        pick(1, 1)
        EventBus.getDefault().unregister(subscriber)
        assertEquals(listOf(1), units)
        assertEquals(1, app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("capacity_unit", 0))
        waitFor { (list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.tv_help_value)?.text) == "oz" }

        // Row 2 is the theme, and two steps down picks theme 2, which sets MODE_NIGHT_YES.
        pick(2, 2)
        assertEquals(2, app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("app_theme", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        list.tap(0)
        val language = open(LanguageActivity::class.java, shadowOf(settings).nextStartedActivity)
        language.findViewById<View>(R.id.ll_language_ru).performClick()
        language.findViewById<View>(R.id.tv_right_text).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Switch the app language now? The app will restart.", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming closes the language screen and restarts MainActivity, which must come up in
        // the ru-RU locale.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(language.isFinishing)
        val main = open(MainActivity::class.java, shadowOf(language).nextStartedActivity)
        assertEquals(Locale("ru", "RU"), main.resources.configuration.locales[0])
    }

    @Test
    fun spanishPickedOnTheLanguagePageShowsTheMainScreenInSpanish() {
        val main = open(MainActivity::class.java)
        main.binding!!.tabBar.tabViews[2].performClick()
        idle()
        main.findViewById<View>(R.id.ll_setting).performClick()
        val settings = open(SettingsActivity::class.java, shadowOf(main).nextStartedActivity)
        settings.binding!!.recyclerView.tap(0)
        val language = open(LanguageActivity::class.java, shadowOf(settings).nextStartedActivity)
        language.findViewById<View>(R.id.ll_language_es).performClick()
        language.findViewById<View>(R.id.tv_right_text).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val restarted = open(MainActivity::class.java, shadowOf(language).nextStartedActivity)
        val tabs = restarted.binding!!.tabBar.tabViews
        tabs[2].performClick()
        idle()
        // Collects the text of every TextView under a view, depth first, in child order.
        fun View.texts(): List<String> = (this as? TextView)?.let { listOf(it.text.toString()) }
            ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).texts() } } ?: emptyList()
        // Once restarted in Spanish, the tab titles and every entry of the Mine list are in
        // Spanish.
        assertEquals(listOf("Inicio", "Estadísticas", "Yo"), tabs.map { it.titleView!!.text.toString() })
        assertEquals(listOf("Buscar actualizaciones", "Política de privacidad", "Acuerdo de usuario", "Guía de uso",
            "Compartir la aplicación", "Ajustes"), restarted.findViewById<View>(R.id.ll_list).texts())
    }

    @Test
    fun shareSharesTheAppImageThroughTheFileProvider() {
        val share = open(ShareAppActivity::class.java)
        assertEquals("Share", share.binding!!.tvShare.text.toString())
        share.binding!!.tvShare.performClick()
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", send.type)
        // The chooser's send intent must let the receiving app read the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.rentelio.veldavel.fileprovider/images/BreastEase_Code.jpg", uri.toString())
        // The provider serves the app image that was written to the cache.
        assertEquals("image/jpeg", app.contentResolver.getType(uri))
        val jpeg = File(app.cacheDir, "images/BreastEase_Code.jpg").readBytes()
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))

        // Saved to the gallery: the image is written into the new media entry, whose stream is closed.
        var closed = false
        val written = object : ByteArrayOutputStream() {
            override fun close() { closed = true }
        }
        // Registers the stream that the gallery entry the save creates will be written to.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), written)
        // Lets the screen finish its setup before the download button is pressed.
        idle(1500)
        share.binding!!.tvDownload.performClick()
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast())
        // The gallery copy starts with the PNG signature, unlike the shared JPEG, and its stream
        // must be closed after writing.
        assertEquals(listOf(0x89.toByte(), 'P'.code.toByte()), written.toByteArray().take(2))
        assertTrue(closed)
    }

    @Test
    fun helpOpensEachTopicsPage() {
        val help = open(HelpActivity::class.java)
        val list = help.binding!!.recyclerView
        // Each help row opens a WebActivity; the page's title and the loaded URL without the
        // backend's base are recorded.
        val pages = (0 until list.adapter!!.itemCount).map { row ->
            list.tap(row)
            val page = open(WebActivity::class.java, shadowOf(help).nextStartedActivity)
            idle(500)
            page.binding!!.titleBar.titleText.text.toString() + " " +
                shadowOf(page.binding!!.webView).lastLoadedUrl.removePrefix(backend.baseUrl)
        }
        // Every page is loaded with zh=0 when the app runs in English.
        assertEquals(listOf(
            "How to connect a pump /h5/help/connect.html?zh=0",
            "How to start pumping /h5/help/start.html?zh=0",
            "Setting mode and level /h5/help/set.html?zh=0",
            "Viewing your statistics /h5/help/total.html?zh=0",
            "Frequently asked questions /h5/help/q.html?zh=0",
            "Contact support /h5/help/support.html?zh=0",
        ), pages)
    }
}
