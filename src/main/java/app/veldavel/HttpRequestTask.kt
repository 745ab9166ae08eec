package app.veldavel

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** A GET of [url] on the thread that runs it; [onResponse] gets the body, or null when it failed. */
class HttpRequestTask(private val onResponse: (String?) -> Unit, private val url: String) : Runnable {
    override fun run() {
        val body = try {
            // A non-success status gives null just as a network error does; use closes the
            // response either way.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: IOException) {
            null
        }
        onResponse(body)
    }

    private companion object {
        /**
         * One client for every task, so requests share a single connection pool.
         */
        val client = OkHttpClient()
    }
}
