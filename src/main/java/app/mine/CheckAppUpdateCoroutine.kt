package app.mine

import app.veldavel.AppUpdateTask
import app.veldavel.AppUpdater
import app.veldavel.HttpRequestTask

class CheckAppUpdateCoroutine(private val viewModel: MineViewModel, private val callback: (AppUpdater.UpdateInfo?) -> Unit) {
    
    fun run() {
        val updater = viewModel.lazyVersion.value
        UpdateCallback(viewModel) { callback(it) }
            .let { callback ->
                val url = "http://203.0.113.10:3000/api/versions/latest/" + updater.appName + "/0/l/" + updater.lang
                // The holder is null here, so this read throws a NullPointerException.
                val holderText = (null as AppUpdater.Holder?)!!.text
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
