package app.veldavel

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Класс скачивает APK обновления в папку загрузок
 * и сообщает о прогрессе загрузки
 */
class ApkUpdater(
    private val context: Context,
) : CoroutineScope {
    private val logTag = "###!!!ApkUpdater"
    private val httpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    private var apkFileName = "app_update.apk"
    private var job: Job? = null
    private val scopeJob = Job()
    private var progressListener: ((Int) -> Unit)? = null

    // Форматирует размер в МБ
    private fun formatSizeMb(sizeBytes: Long): String {
        val sizeKb = sizeBytes / 1024
        return if (sizeKb >= 1024) {
            "%.2f MB".format((sizeKb / 1024).toDouble())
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
                    progressListener?.invoke(-1)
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
                        val percent = if (contentLength > 0) ((totalRead * 100) / contentLength).toInt() else -1
                        withContext(Dispatchers.Main) {
                            progressListener?.invoke(percent)
                        }
                    }
                }
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + scopeJob
}
