package app.veldavel

/** Turns the update API's answer into the update check's result for [callback]. */
class AppUpdateTask(
    private val callback: AppUpdater.UpdateCallback,
    private val updater: AppUpdater
) : (String?) -> Unit {
    override fun invoke(body: String?) {
        // A failed request (null body) and an answer that does not parse both end in onClose.
        val info = body?.let { updater.parseUpdateInfo(it) }
        if (info != null) callback.onUpdate(info) else callback.onClose()
    }
}
