/*
 * Holds the update-check flag, the language and the lazily created updater for the mine screen.
 */
package app.mine

import app.base.BaseViewModel
import app.veldavel.AppUpdater
import app.veldavel.LocaleUtils
import com.rentelio.veldavel.MyApp

class MineViewModel : BaseViewModel() {

    var isChecking = false

    var language = "en"

    /**
     * The updater takes the language in effect when it is first used. init has already loaded the
     * saved language by then, and later changes to language are not applied.
     */
    val lazyUpdater : Lazy<AppUpdater> = lazy { AppUpdater(language) }

    init {
        val currentActivity = MyApp.currentActivity
        if (currentActivity != null) {
            val context = currentActivity.applicationContext
            language = LocaleUtils.getSavedLanguage(context)
        }

    }

}
