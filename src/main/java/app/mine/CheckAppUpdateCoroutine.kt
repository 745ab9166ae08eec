/*
 * Runs an update check on a new background thread and reports the result through a callback. run()
 * takes the view model's lazily built updater, builds the latest-version URL from its app name and
 * language, and hands that URL with an AppUpdateTask to HttpRequestTask. UpdateCallback clears
 * isChecking, then passes on the version or null on close.
 */
package app.mine

import app.veldavel.AppUpdateTask
import app.veldavel.AppUpdater
import app.veldavel.BackendSettings
import app.veldavel.HttpRequestTask

class CheckAppUpdateCoroutine(private val viewModel: MineViewModel, private val callback: (AppUpdater.UpdateInfo?) -> Unit) {
    
    fun run() {
        val updater = viewModel.lazyUpdater.value
        // Inside let, the name callback refers to this UpdateCallback and not to the constructor's
        // lambda.
        UpdateCallback(viewModel) { callback(it) }
            .let { callback ->
                val url = BackendSettings.baseUrl + "/api/versions/latest/" + updater.appName + "/0/l/" + updater.lang
                Thread(HttpRequestTask(AppUpdateTask(callback, updater), url)).start()
            }


    }

    class UpdateCallback(private val viewModel: MineViewModel, private val callback: (AppUpdater.UpdateInfo?) -> Unit) : AppUpdater.UpdateCallback {
        override fun onUpdate(versionInfo: AppUpdater.UpdateInfo) {
            viewModel.isChecking = false
            callback(versionInfo)
        }

        override fun onClose() {
            viewModel.isChecking = false
            callback(null)
        }
    }

}
