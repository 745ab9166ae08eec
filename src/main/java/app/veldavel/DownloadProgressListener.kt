package app.veldavel

import java.io.File

/** Progress of an AppUpdater download. */
interface DownloadProgressListener {
    /**
     * Called on the main thread before the request starts.
     */
    fun onProgressStart()

    /** The download failed or was cancelled. */
    fun onProgressCancel()

    fun onProgressComplete(file: File)

    /** Percent done, -1 when the size is unknown. */
    fun onProgress(percent: Int) {}
}
