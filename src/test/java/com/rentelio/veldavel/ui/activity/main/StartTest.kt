package com.rentelio.veldavel.ui.activity.main

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import backend.BackendStandIn
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.idle
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import com.rentelio.veldavel.ui.activity.splash.SplashActivity
import com.rentelio.veldavel.ui.activity.web.WebActivity
import com.rentelio.veldavel.useBackend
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

/** The launcher's agreement, the links in it and the main screen's tabs, as the app opens them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class StartTest {
    private val app get() = TestApp.app
    /**
     * One backend per test instance, stopped in tearDown.
     */
    private val backend = BackendStandIn().start()

    @Before
    fun pointAtStandIn() {
        useBackend(backend)
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    /** Opens [type] as the system would; the screens are closed after the test. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().also { controllers.add(it) }.get()

    @After
    fun tearDown() {
        // Screens close newest first.
        controllers.asReversed().forEach { it.close() }
        backend.stop()
        TestApp.reset()
    }

    private fun launch(): SplashActivity {
        // The launcher entry must resolve to the splash screen.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return open(SplashActivity::class.java, intent)
    }

    @Test
    fun acceptedAgreementOpensMainNowAndOnLaterStarts() {
        val first = launch()
        assertTrue(first.findViewById<View>(R.id.agreement).isShown)
        assertEquals("Agree", first.findViewById<TextView>(R.id.tv_accept).text.toString())
        first.findViewById<View>(R.id.tv_accept).performClick()
        // Accepting starts the main screen at once and closes the splash.
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // A later start shows no agreement and goes on to the main screen after 500 ms.
        val later = launch()
        assertFalse(later.findViewById<View>(R.id.agreement).isShown)
        // Nothing starts before 500 ms; at 500 ms the main screen does.
        idle(400)
        assertNull(shadowOf(later).nextStartedActivity)
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
        assertTrue(later.isFinishing)
    }

    @Test
    fun rejectedAgreementCloses() {
        val splash = launch()
        splash.findViewById<View>(R.id.tv_reject).performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        // A rejection is not kept, so the next launch asks again.
        assertTrue(launch().findViewById<View>(R.id.agreement).isShown)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val splash = launch()
        val text = splash.findViewById<TextView>(R.id.tv_content)
        val spanned = text.text as Spanned
        val opened = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).map { span ->
            span.onClick(text)
            val intent = shadowOf(splash).nextStartedActivity
            idle(500)
            // The page is built from the captured intent, so its title and address come from the
            // span's extras.
            val page = open(WebActivity::class.java, intent)
            listOf(spanned.substring(spanned.getSpanStart(span), spanned.getSpanEnd(span)),
                page.binding!!.titleBar.titleText.text.toString(), shadowOf(page.binding!!.webView).lastLoadedUrl)
        }
        assertEquals(listOf(
            listOf("User Agreement", "User Agreement", "${backend.baseUrl}/h5/agm.html?zh=0"),
            listOf("Privacy Policy", "Privacy Policy", "${backend.baseUrl}/h5/privacy.html?zh=0"),
        ), opened)
    }

    @Test
    fun tabsSwitchPages() {
        val main = open(MainActivity::class.java)
        idle()
        val pager = main.findViewById<ViewPager2>(R.id.vp2)
        val tabs = main.binding!!.tabBar.tabViews
        assertEquals(listOf("Home", "Statistics", "Me"), tabs.map { it.titleView!!.text.toString() })
        // A zero height would mean the tab bar was never laid out.
        assertTrue(main.binding!!.tabBar.height > 0)
        assertTrue(main.findViewById<View>(R.id.cl_add).isShown)

        tabs[2].performClick()
        idle()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(false, false, true), tabs.map { it.isSelected })
        assertTrue(main.findViewById<View>(R.id.tv_version).isShown)
        // The view may be absent once its page is gone, so null counts as not shown.
        assertFalse(main.findViewById<View>(R.id.cl_add)?.isShown == true)

        tabs[1].performClick()
        idle()
        assertEquals(1, pager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.first { it is StatisticsFragment }.requireView().isShown)
        assertFalse(main.findViewById<View>(R.id.tv_version)?.isShown == true)

        // Tabs built again replace the earlier ones.
        main.binding!!.tabBar.rebuildTabs()
        assertEquals(3, main.binding!!.tabBar.tabViews.size)
        // The content row must hold only the three new tabs, not six.
        assertEquals(3, main.findViewById<ViewGroup>(R.id.contentLinear).childCount)
    }
}
