// Stand-in for the app's backend (update API, h5 pages, APK download): a local HTTP server for tests and runs.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Serves, from its own data, what the app asks the backend for:
 * - GET /api/versions/latest/<appName>/0/l/<lang>: {"version", "changelog", "downloadUrl"} of [version];
 * - GET /download/<file>.apk: an APK (a zip with a manifest entry) of [version];
 * - GET /h5/privacy.html, /h5/agm.html, /h5/about_<model>.html, /h5/help/<topic>.html: small pages.
 * [requests] records each request's path.
 */
class BackendStandIn(var version: String = "1.1.8") {
    val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to put in the app's backend setting. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): BackendStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    /** The bytes served as the APK of [version]. */
    fun apkBytes(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = 0 })
            zip.write("<manifest versionName=\"$version\"/>".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        synchronized(requests) { requests.add(path) }
        val parts = path.trim('/').split('/')
        when {
            exchange.requestMethod != "GET" -> send(exchange, 405, "text/plain", "GET only".toByteArray())
            parts.size == 7 && parts.take(3) == listOf("api", "versions", "latest") && parts[5] == "l" -> {
                val appName = parts[3]
                val lang = parts[6]
                val json = """{"version":"$version","changelog":"${changelog(lang)}",""" +
                    """"downloadUrl":"$baseUrl/download/${appName}_$version.apk"}"""
                send(exchange, 200, "application/json; charset=utf-8", json.toByteArray())
            }
            parts.size == 2 && parts[0] == "download" && parts[1].endsWith(".apk") ->
                send(exchange, 200, "application/vnd.android.package-archive", apkBytes())
            parts.firstOrNull() == "h5" && path.endsWith(".html") -> {
                val page = path.removePrefix("/h5/").removeSuffix(".html")
                val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$page</title></head>" +
                    "<body><h1>$page</h1><p>Page \"$page\" of the backend stand-in.</p></body></html>"
                send(exchange, 200, "text/html; charset=utf-8", html.toByteArray())
            }
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun changelog(lang: String) = "Version $version ($lang): fixes and improvements."

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
