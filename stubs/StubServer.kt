/*
 * Serves JSON built from the data files under a root folder over a loopback HTTP server. Each
 * factory parses its files once and passes a handler that routes requests by path. Every request's
 * query is decoded into a map before the handler runs. Any exception thrown by the handler becomes
 * a 500 response whose body is an empty JSON object.
 */
package dev.sollarel.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

/**
 * Stand-ins for the two servers the app talks to, which can't be had here: the store's catalog
 * API and GitHub's REST API (repository, releases, asset downloads). Each is a small HTTP server
 * on a free loopback port that serves the data files of stubs/ (catalog/, github/, apks/,
 * images/) and does the real work on them: pages, search with a total, details, 404 for what it
 * doesn't have, and the files' bytes with their real size and SHA-256.
 */
class StubServer private constructor(private val root: File, handler: StubServer.(HttpExchange, String, Map<String, String>) -> Unit) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                runCatching { handler(exchange, exchange.requestURI.path, query) }.onFailure { send(exchange, 500, "{}".toByteArray()) }
            }
        }
        server.start()
    }

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    override fun close() = server.stop(0)

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun json(exchange: HttpExchange, value: JsonElement) = send(exchange, 200, value.toString().toByteArray())

    private fun notFound(exchange: HttpExchange) = send(exchange, 404, """{"message":"Not Found"}""".toByteArray())

    /** A file of [folder] by its bare name. */
    private fun file(exchange: HttpExchange, folder: String, name: String) {
        val target = File(File(root, folder), File(name).name)
        if (target.isFile) send(exchange, 200, target.readBytes(), "application/octet-stream") else notFound(exchange)
    }

    private val digests = HashMap<String, String>()

    private fun sha256(file: File): String = digests.getOrPut(file.path) {
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val PAGE_SIZE = 4

        private fun read(root: File, path: String): JsonElement = JsonParser.parseString(File(root, path).readText())

        /** The catalog API: /categories, /catalog?category=&page=, /search?query=&page=, /apps/{package}, /files/, /images/. */
        fun catalog(root: File = File("stubs")): StubServer {
            val categories = read(root, "catalog/categories.json").asJsonArray
            val apps = read(root, "catalog/apps.json").asJsonArray.map { it.asJsonObject }
            return StubServer(root) { exchange, path, query ->
                fun entry(app: JsonObject) = JsonObject().apply {
                    listOf("packageName", "name", "publisher", "versionName", "versionCode", "minSdkVersion", "category", "rating")
                        .forEach { add(it, app.get(it)) }
                    addProperty("iconUrl", "$baseUrl/images/icon.png?package=${app["packageName"].asString}")
                }
                fun page(list: List<JsonObject>, total: Int? = null) {
                    val lastPage = maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)
                    val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                    json(exchange, JsonObject().apply {
                        add("apps", JsonArray().apply { list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(entry(it)) } })
                        addProperty("page", page)
                        addProperty("lastPage", lastPage)
                        total?.let { addProperty("total", it) }
                    })
                }
                when {
                    path == "/categories" -> json(exchange, JsonObject().apply { add("categories", categories) })
                    path == "/catalog" -> {
                        val slug = query["category"]
                        when {
                            slug == "all" -> page(apps)
                            categories.any { it.asJsonObject["slug"].asString == slug } -> page(apps.filter { it["category"].asString == slug })
                            else -> notFound(exchange)
                        }
                    }
                    path == "/search" -> {
                        val text = query["query"].orEmpty().trim()
                        val found = apps.filter { app ->
                            text.isNotEmpty() && listOf("name", "publisher", "description", "packageName").any { app[it].asString.contains(text, ignoreCase = true) }
                        }
                        page(found, total = found.size)
                    }
                    path.startsWith("/apps/") -> {
                        val app = apps.firstOrNull { it["packageName"].asString == path.removePrefix("/apps/") }
                        if (app == null) return@StubServer notFound(exchange)
                        val apk = File(root, "apks/${app["file"].asString}")
                        json(exchange, entry(app).apply {
                            add("description", app["description"])
                            add("reviews", app["reviews"])
                            add("screenshots", JsonArray().apply {
                                repeat(app["screenshots"].asInt) { add("$baseUrl/images/screenshot.png?package=${app["packageName"].asString}&n=${it + 1}") }
                            })
                            add("artifact", JsonObject().apply {
                                addProperty("url", "$baseUrl/files/${apk.name}")
                                addProperty("size", apk.length())
                                addProperty("sha256", sha256(apk))
                            })
                        })
                    }
                    path.startsWith("/files/") -> file(exchange, "apks", path.removePrefix("/files/"))
                    path.startsWith("/images/") -> file(exchange, "images", path.removePrefix("/images/"))
                    else -> notFound(exchange)
                }
            }
        }

        /** GitHub's /repos/{owner}/{name}, /releases and /releases/{id}, and asset downloads under /download/. */
        fun github(root: File = File("stubs")): StubServer {
            val repositories = read(root, "github/repositories.json").asJsonObject
            // The query map is ignored, so /releases returns every release in one response. GitHub
            // instead pages releases with page and per_page.
            return StubServer(root) { exchange, path, _ ->
                fun release(slug: String, release: JsonObject) = JsonObject().apply {
                    addProperty("id", release["id"].asLong)
                    addProperty("tag_name", release["tag"].asString)
                    add("name", release["name"])
                    add("body", release["body"])
                    add("prerelease", release["prerelease"])
                    // Every release reports draft as false, unlike GitHub, which reports each
                    // release's real draft state.
                    addProperty("draft", false)
                    add("published_at", release["published_at"])
                    add("assets", JsonArray().apply {
                        release["assets"].asJsonArray.map { it.asJsonObject }.forEach { asset ->
                            val apk = File(root, "apks/${asset["file"].asString}")
                            add(JsonObject().apply {
                                add("id", asset["id"])
                                add("name", asset["name"])
                                addProperty("size", apk.length())
                                // Download links point at this server's /download route, keyed by
                                // asset id. On GitHub, browser download links sit under the
                                // repository's releases/download path and are keyed by tag name.
                                addProperty("browser_download_url", "$baseUrl/download/$slug/${asset["id"].asLong}/${asset["name"].asString}")
                                addProperty("digest", "sha256:${sha256(apk)}")
                            })
                        }
                    })
                }
                val parts = path.trim('/').split('/')
                if (parts.size < 3) return@StubServer notFound(exchange)
                val slug = "${parts[1]}/${parts[2]}"
                val repository = repositories.entrySet().firstOrNull { it.key.equals(slug, ignoreCase = true) }?.value?.asJsonObject
                    ?: return@StubServer notFound(exchange)
                val releases = repository["releases"].asJsonArray.map { it.asJsonObject }
                when {
                    // Only four repository fields are returned here, far fewer than GitHub
                    // returns.
                    parts[0] == "repos" && parts.size == 3 -> json(exchange, JsonObject().apply {
                        addProperty("full_name", slug)
                        add("description", repository["description"])
                        add("stargazers_count", repository["stars"])
                        addProperty("html_url", "https://github.com/$slug")
                    })
                    parts[0] == "repos" && parts.size == 4 && parts[3] == "releases" ->
                        json(exchange, JsonArray().apply { releases.forEach { add(release(slug, it)) } })
                    parts[0] == "repos" && parts.size == 5 && parts[3] == "releases" ->
                        releases.firstOrNull { it["id"].asString == parts[4] }?.let { json(exchange, release(slug, it)) } ?: notFound(exchange)
                    parts[0] == "download" && parts.size == 5 -> {
                        val asset = releases.flatMap { it["assets"].asJsonArray.map(JsonElement::getAsJsonObject) }
                            .firstOrNull { it["id"].asString == parts[3] }
                        if (asset == null) notFound(exchange) else file(exchange, "apks", asset["file"].asString)
                    }
                    else -> notFound(exchange)
                }
            }
        }
    }
}
