/*
 * Applies a display style picked in the settings screen: when the index changes, it updates
 * themeIndex, refreshes the list, saves the index as "app_theme" in "app_settings" and sets the
 * app-wide night mode.
 */
package app.share

import android.content.Context
import androidx.core.content.edit
import com.rentelio.veldavel.ui.activity.setting.SettingsActivity

internal class ThemeSelectedAction(
    private val activity: SettingsActivity
) : (String, Int) -> Unit {
    override fun invoke(str: String, index: Int) {
        activity.run {
            if (index != themeIndex) {
                themeIndex = index
                refreshItems()

                val prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                prefs.edit { putInt("app_theme", themeIndex) }

                // Index 1 forces light mode and 2 forces dark mode, while 0 or any other index
                // follows the system setting.
                when (themeIndex) {
                    1 -> androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO)
                    2 -> androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES)
                    else -> androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
    }
}
