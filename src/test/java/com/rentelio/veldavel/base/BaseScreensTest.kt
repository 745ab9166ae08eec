/*
 * Checks that LocaleUtils.applyLocale follows the saved "language" preference, and that an
 * activity built afterwards carries that locale with font scale 1.0.
 */
package com.rentelio.veldavel.base

import android.content.Context
import android.content.Intent
import app.veldavel.LocaleUtils
import com.rentelio.veldavel.TestApp
import com.rentelio.veldavel.ui.activity.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The base the screens stand on: the saved language. */
@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    private val app get() = TestApp.app

    /**
     * Drops the app singletons, the database included, that Robolectric would otherwise keep into
     * the next test.
     */
    @After
    fun tearDown() = TestApp.reset()

    /**
     * The "en" qualifier makes English the system language, the case where nothing is saved.
     */
    @Test
    @Config(qualifiers = "en")
    fun savedLanguageIsAppliedToResourcesAndScreens() {
        // Nothing saved: the system language if supported, else English.
        assertEquals(Locale.ENGLISH, LocaleUtils.applyLocale(app).resources.configuration.locales[0])

        // commit() writes synchronously. The saved "ru" comes back as Russian with region RU.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("language", "ru").commit()
        assertEquals(Locale("ru", "RU"), LocaleUtils.applyLocale(app).resources.configuration.locales[0])

        // Every screen's context carries it (BaseActivity), with the font scale fixed.
        val screen = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)
            .putExtra("title", "t").putExtra("url", "about:blank")).setup().get()
        assertEquals(Locale("ru", "RU"), screen.resources.configuration.locales[0])
        assertEquals(1.0f, screen.resources.configuration.fontScale)
        // The title extra reaches the title bar, so the activity was set up on the changed
        // context.
        assertEquals("t", screen.binding!!.titleBar.titleText.text.toString())
    }
}
