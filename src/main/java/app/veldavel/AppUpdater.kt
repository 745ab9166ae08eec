package app.veldavel

import android.content.Context
import android.os.Environment
import app.AppContext
import com.google.gson.JsonParser
import com.rentelio.veldavel.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Класс скачивает APK обновления в папку загрузок
 * и сообщает о прогрессе загрузки
 * (also the update check's side: its address parts and its answer, [UpdateInfo])
 */
class AppUpdater(
    private val context: Context,
) : CoroutineScope {
    /** The language the update check asks the changelog in. */
    var lang: String = LocaleUtils.getSavedLanguage(context)

    /** The app's name in the update API's path. */
    val appName: String = context.getString(R.string.app_name_en)

    /** For the update check, which has the language but no context. */
    constructor(lang: String) : this(AppContext.get()) {
        // Runs after the primary constructor, so it replaces the saved language that was read
        // there.
        this.lang = lang
    }

    private val logTag = "###!!!ApkUpdater"
    /**
     * Follows redirects, including between http and https, so a download link that redirects still
     * yields the file.
     */
    private val httpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    private var apkFileName = "app_update.apk"
    /**
     * Replaced by each startDownload; cancelling it stops that download.
     */
    var job: Job = Job()
    /**
     * Parent of every coroutine launched in this scope.
     */
    private val scopeJob = Job()
    var progressListener: DownloadProgressListener? = null

    // Форматирует размер в МБ
    private fun formatSizeMb(sizeBytes: Long): String {
        // Whole KB by integer division. For example, 1,572,864 bytes is 1536 KB and shows as "1.50
        // MB", while 1000 bytes shows as "0 KB".
        val sizeKb = sizeBytes / 1024
        return if (sizeKb >= 1024) {
            "%.2f MB".format(sizeKb / 1024.0)
        } else {
            "$sizeKb KB"
        }
    }

    // Возвращает файл для скачивания
    private fun getDownloadFile(fileName: String): File {
        @Suppress("DEPRECATION")
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return File(downloadsDir, fileName)
    }

    // Основной метод загрузки APK
    suspend fun downloadApk(url: String, onDownloaded: (File) -> Unit) {
        // Any failure, including a non-success status, ends in onProgressCancel on the main
        // thread, and onDownloaded is not called.
        withContext(Dispatchers.IO) {
            try {
                val targetFile = getDownloadFile(apkFileName)
                downloadFile(url, targetFile)
                withContext(Dispatchers.Main) {
                    onDownloaded(getDownloadFile(apkFileName))
                }
            } catch (e: Exception) {
                // -1 сообщает слушателю об ошибке загрузки
                withContext(Dispatchers.Main) {
                    progressListener?.onProgressCancel()
                }
            }
        }
    }

    // Скачивание файла
    private suspend fun downloadFile(url: String, targetFile: File) {
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).execute()
            response.use {
                // A non-success status is thrown as an IOException, so it takes the same path as a
                // network failure.
                if (!it.isSuccessful) throw IOException("Unexpected code $response")
                val contentLength = it.body?.contentLength() ?: -1L
                formatSizeMb(contentLength)
                val responseBody = it.body ?: return@use null
                FileOutputStream(targetFile).use { output ->
                    val input = responseBody.byteStream()
                    val buffer = ByteArray(8192)
                    var totalRead = 0L
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalRead += bytesRead
                        // For example, 5,000,000 of 20,000,000 bytes gives 25. The product
                        // totalRead * 100 is a Long, so large files do not overflow. Without a
                        // content length, every chunk reports -1.
                        val percent = if (contentLength > 0) ((totalRead * 100) / contentLength).toInt() else -1
                        // Hops to the main thread for every 8 KB chunk, so the listener can touch
                        // views.
                        withContext(Dispatchers.Main) {
                            progressListener?.onProgress(percent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads [url] into Downloads as [fileName] in the background; [onDownloaded] gets the file on
     * the main thread.
     */
    fun startDownload(url: String, fileName: String, onDownloaded: (File) -> Unit) {
        // Set before launch so that downloadApk reads this name.
        apkFileName = fileName
        job = launch {
            withContext(Dispatchers.Main) { progressListener?.onProgressStart() }
            downloadApk(url) { file ->
                progressListener?.onProgressComplete(file)
                onDownloaded(file)
            }
        }
    }

    /**
     * The update API's answer ({"version", "changelog", "downloadUrl"}) as an [UpdateInfo], which
     * tells whether its version is newer than the installed one; null when it does not parse.
     */
    fun parseUpdateInfo(json: String): UpdateInfo? = try {
        // A non-object answer, malformed JSON or a missing version throws, and the result is null.
        // A JSON null changelog or downloadUrl becomes null.
        val obj = JsonParser.parseString(json).asJsonObject
        val version = obj.get("version").asString
        UpdateInfo(
            version = version,
            changelog = obj.get("changelog")?.takeUnless { it.isJsonNull }?.asString,
            downloadUrl = obj.get("downloadUrl")?.takeUnless { it.isJsonNull }?.asString,
            buildHaveNewVersion = isNewer(version, installedVersion())
        )
    } catch (e: RuntimeException) {
        null
    }

    private fun installedVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** Compares dotted versions number by number: "1.2.0" is newer than "1.1.8". */
    private fun isNewer(version: String, installed: String): Boolean {
        // A part that is not a number counts as 0, so "1.2-beta" reads as [1, 0].
        val a = version.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val b = installed.split('.').map { it.trim().toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "1.2" equals "1.2.0" and neither one is newer.
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    /** The latest version the backend offers, and whether it is newer than the installed version. */
    data class UpdateInfo(
        val version: String,
        val changelog: String?,
        val downloadUrl: String?,
        val buildHaveNewVersion: Boolean
    )

    /** The update check's answer: [onUpdate] with what the backend offers, or [onClose] when it failed. */
    interface UpdateCallback {
        fun onUpdate(versionInfo: UpdateInfo)
        fun onClose()
    }

    /**
     * IO, so code launched in this scope starts off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + scopeJob
}
