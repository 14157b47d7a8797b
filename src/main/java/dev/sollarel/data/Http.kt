/*
 * Reads the catalog and GitHub base URLs from private preferences, with fixed defaults, and makes
 * blocking HTTP requests on the IO dispatcher. Every request goes through open, which applies the
 * timeouts and headers and rejects any non-2xx response before a body is read. text, json and
 * jsonArray read the whole body into memory. download instead streams the body to a file in 64 KiB
 * chunks, reporting progress and checking for cancellation along the way. Two JSON helpers turn a
 * missing, null or empty string into null and turn an array into its object elements.
 */
package dev.sollarel.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base URLs of the catalog and GitHub APIs. They are preferences, so a run can point them at
 * other hosts (the stub servers of stubs/ in tests).
 */
object ApiEndpoints {
    const val PREFERENCES = "endpoints"
    const val CATALOG_KEY = "catalog_base_url"
    const val GITHUB_KEY = "github_api_base_url"
    private const val DEFAULT_CATALOG = "https://backapi.rustore.ru"
    private const val DEFAULT_GITHUB = "https://api.github.com"

    fun catalog(context: Context): String = read(context, CATALOG_KEY, DEFAULT_CATALOG)

    fun github(context: Context): String = read(context, GITHUB_KEY, DEFAULT_GITHUB)

    private fun read(context: Context, key: String, default: String): String =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null)?.trimEnd('/') ?: default
}

/** Blocking HTTP on the IO dispatcher; a status other than 2xx throws [HttpStatusException]. */
internal object Http {
    private fun open(url: String, headers: Map<String, String>): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        headers.forEach(connection::setRequestProperty)
        // Reading responseCode sends the request, so every header must be set before this line. A
        // 404, for example, throws HttpStatusException carrying the code and the URL.
        if (connection.responseCode !in 200..299) {
            connection.disconnect()
            throw HttpStatusException(connection.responseCode, url)
        }
        return connection
    }

    suspend fun text(url: String, headers: Map<String, String> = emptyMap()): String = withContext(Dispatchers.IO) {
        val connection = open(url, headers)
        // The finally block disconnects even when reading or decoding the body fails.
        try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    suspend fun json(url: String, headers: Map<String, String> = emptyMap()): JSONObject = JSONObject(text(url, headers))

    suspend fun jsonArray(url: String, headers: Map<String, String> = emptyMap()): JSONArray = JSONArray(text(url, headers))

    /** Writes the body to [target], reporting (downloaded, total) after each chunk; total is -1 when unknown. */
    suspend fun download(url: String, target: File, onProgress: suspend (Long, Long) -> Unit) = withContext(Dispatchers.IO) {
        val connection = open(url, emptyMap())
        try {
            // This is -1 when the server sends no Content-Length, and it is passed to onProgress
            // unchanged.
            val total = connection.contentLengthLong
            var downloaded = 0L
            // Missing parent directories are created first. outputStream() then truncates any
            // existing target, so an earlier file is overwritten from its start.
            target.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        // Cancellation is checked before every read, so a cancelled download stops
                        // within one more chunk and throws CancellationException.
                        ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        onProgress(downloaded, total)
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}

/**
 * isNull is true both for a missing key and for a JSON null, so both give null, as does a present
 * but empty string.
 */
internal fun JSONObject.optStringOrNull(name: String): String? =
    if (isNull(name)) null else optString(name).takeIf { it.isNotEmpty() }

/**
 * getJSONObject throws JSONException as soon as an element is not an object, so one bad element
 * fails the whole list.
 */
internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
