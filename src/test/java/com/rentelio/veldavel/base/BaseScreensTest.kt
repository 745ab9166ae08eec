package com.rentelio.veldavel.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import app.ui.binding.TabHostBinding
import app.veldavel.AgreementPrefs
import app.veldavel.LocaleUtils
import com.rentelio.veldavel.R
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.base.tabbar.TabBar
import com.rentelio.veldavel.ui.activity.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tab.TabClickListener
import tab.TabItem
import java.util.Locale

/** The base the screens stand on: agreement, saved language, tab bar. */
@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    private val app get() = TestApp.app

    @After
    fun tearDown() = TestApp.reset()

    @Test
    fun acceptedAgreementIsRemembered() {
        val first = AgreementPrefs(app)
        assertFalse(first.prefs.getBoolean(first.key, false))
        first.accept()
        val later = AgreementPrefs(app)
        assertTrue(later.prefs.getBoolean(later.key, false))
    }

    @Test
    @Config(qualifiers = "en")
    fun savedLanguageIsAppliedToResourcesAndScreens() {
        // Nothing saved: the system language if supported, else English.
        assertEquals(Locale.ENGLISH, LocaleUtils.applyLocale(app).resources.configuration.locales[0])

        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("language", "ru").commit()
        assertEquals(Locale("ru", "RU"), LocaleUtils.applyLocale(app).resources.configuration.locales[0])

        // Every screen's context carries it (BaseActivity), with the font scale fixed.
        val screen = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("title", "t").putExtra("url", "about:blank")).setup().get()
        assertEquals(Locale("ru", "RU"), screen.resources.configuration.locales[0])
        assertEquals(1.0f, screen.resources.configuration.fontScale)
        assertEquals("t", screen.binding!!.titleBar.titleText.text.toString())
    }

    @Test
    fun tabBarSelectsTheClickedTab() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val tabBar: TabBar = TabHostBinding.inflate(LayoutInflater.from(activity)).tabBar
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val selectedIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        tabBar.setItems(listOf("Home", "Statistics", "Me").map { TabItem(it, 1, 2, icon, selectedIcon) })
        tabBar.rebuildTabs()
        val picked = mutableListOf<Int>()
        tabBar.listener = object : TabBar.OnIndexChangeListener {
            override fun onIndexChanged(index: Int) { picked.add(index) }
        }
        // As MainActivity wires them.
        tabBar.tabViews.forEachIndexed { index, view -> view.setOnClickListener(TabClickListener(index, tabBar)) }

        assertEquals(listOf(true, false, false), tabBar.tabViews.map { it.isSelected })
        tabBar.tabViews[2].performClick()
        assertEquals(listOf(2), picked)
        assertEquals(listOf(false, false, true), tabBar.tabViews.map { it.isSelected })
        assertEquals(listOf(1, 1, 2), tabBar.tabViews.map { it.titleView!!.currentTextColor })
        assertEquals(listOf("Home", "Statistics", "Me"), tabBar.tabViews.map { it.titleView!!.text.toString() })
    }
}
