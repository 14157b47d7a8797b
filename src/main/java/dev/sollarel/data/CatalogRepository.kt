package dev.sollarel.data

import android.content.Context
import android.net.Uri
import dev.sollarel.data.local.CatalogAppEntity
import dev.sollarel.data.local.CatalogCacheDao
import dev.sollarel.data.local.CatalogCategoryEntity
import dev.sollarel.data.local.SollaRelDatabase
import org.json.JSONObject

/**
 * The store catalog: categories, category pages, search and app details from the catalog API.
 * Categories and pages are written to the cache; a cache younger than [FRESH_MILLIS] answers
 * without a request unless forceRefresh, and an older one answers, marked stale, when the request
 * fails.
 */
class CatalogRepository(
    private val context: Context,
    private val cache: CatalogCacheDao,
) {
    private val headers: Map<String, String>
        get() = mapOf(CLIENT_VERSION_HEADER to StoreRepository.getInstance(context).compatibility().apiVersionCode.toString())

    private fun url(path: String, vararg query: Pair<String, Any>): String =
        Uri.parse(ApiEndpoints.catalog(context) + path).buildUpon()
            .apply { query.forEach { (name, value) -> appendQueryParameter(name, value.toString()) } }
            .build().toString()

    suspend fun categories(forceRefresh: Boolean = false): CatalogResult<List<StoreCategory>> {
        val cached = cache.getCategories()
        if (!forceRefresh && cached.isNotEmpty() && isFresh(cached.first().cachedAt)) {
            return CatalogResult(cached.map { StoreCategory(it.slug, it.title, it.iconUrl) })
        }
        return try {
            val categories = Http.json(url("/categories"), headers).getJSONArray("categories").objects()
                .map { StoreCategory(it.getString("slug"), it.getString("title"), it.optStringOrNull("iconUrl")) }
            val now = System.currentTimeMillis()
            cache.replaceCategories(categories.mapIndexed { index, it -> CatalogCategoryEntity(it.slug, it.title, it.iconUrl, index, now) })
            CatalogResult(categories)
        } catch (failure: Exception) {
            if (cached.isEmpty()) throw failure
            CatalogResult(cached.map { StoreCategory(it.slug, it.title, it.iconUrl) }, stale = true)
        }
    }

    /** One page of a category; the slug "all" pages through the whole catalog. */
    suspend fun catalog(categorySlug: String, page: Int, forceRefresh: Boolean = false): CatalogResult<CatalogPage> {
        val cached = cache.getPage(categorySlug, page)
        if (!forceRefresh && cached.isNotEmpty() && isFresh(cached.first().cachedAt)) {
            return CatalogResult(cached.toPage(page))
        }
        return try {
            val result = parsePage(Http.json(url("/catalog", "category" to categorySlug, "page" to page), headers))
            val now = System.currentTimeMillis()
            cache.replacePage(categorySlug, page, result.apps.mapIndexed { index, app ->
                CatalogAppEntity(categorySlug, page, index, app.packageName, app.name, app.categoryLabel, app.iconUrl, app.rating, result.lastPage, now)
            })
            CatalogResult(result)
        } catch (failure: Exception) {
            if (cached.isEmpty()) throw failure
            CatalogResult(cached.toPage(page), stale = true)
        }
    }

    /** The cached page, whatever its age; null when that page was never cached. */
    suspend fun cachedCatalog(slug: String, page: Int): CatalogPage? =
        cache.getPage(slug, page).takeIf { it.isNotEmpty() }?.toPage(page)

    /** The category's selection over [CuratedCategory.pagesPerSource] pages of each source. */
    suspend fun curatedCatalog(category: CuratedCategory, forceRefresh: Boolean = false): CatalogResult<CatalogPage> {
        val results = category.sourceSlugs.flatMap { slug ->
            (1..category.pagesPerSource).mapNotNull { page ->
                runCatching { catalog(slug, page, forceRefresh) }.getOrElse { failure -> if (page == 1) throw failure else null }
            }
        }
        return CatalogResult(
            value = CatalogPage(category.select(results.flatMap { it.value.apps }), page = 1, lastPage = 1),
            stale = results.any { it.stale },
        )
    }

    suspend fun search(query: String, page: Int): CatalogPage =
        parsePage(Http.json(url("/search", "query" to query, "page" to page), headers))

    /** The app with its details; an unknown package throws [HttpStatusException] 404. */
    suspend fun details(packageName: String): StoreApp =
        parseApp(Http.json(url("/apps/" + Uri.encode(packageName)), headers))

    private fun isFresh(cachedAt: Long) = System.currentTimeMillis() - cachedAt < FRESH_MILLIS

    private fun List<CatalogAppEntity>.toPage(page: Int) = CatalogPage(
        apps = map { StoreApp(it.packageName, it.name, iconUrl = it.iconUrl, categoryLabel = it.categoryLabel, rating = it.rating) },
        page = page,
        lastPage = first().lastPage,
    )

    private fun parsePage(json: JSONObject) = CatalogPage(
        apps = json.getJSONArray("apps").objects().map(::parseApp),
        page = json.getInt("page"),
        lastPage = if (json.isNull("lastPage")) null else json.getInt("lastPage"),
        total = if (json.isNull("total")) null else json.getInt("total"),
    )

    private fun parseApp(json: JSONObject) = StoreApp(
        packageName = json.getString("packageName"),
        name = json.getString("name"),
        publisher = json.optStringOrNull("publisher"),
        iconUrl = json.optStringOrNull("iconUrl"),
        versionName = json.optStringOrNull("versionName"),
        versionCode = json.optLong("versionCode"),
        minSdkVersion = if (json.isNull("minSdkVersion")) null else json.getInt("minSdkVersion"),
        categoryLabel = json.optStringOrNull("category"),
        rating = if (json.isNull("rating")) null else json.getDouble("rating"),
        description = json.optString("description"),
        screenshots = json.optJSONArray("screenshots")?.let { array -> (0 until array.length()).map(array::getString) }.orEmpty(),
        reviews = json.optJSONArray("reviews")?.objects().orEmpty().map {
            StoreReview(it.getString("author"), it.getInt("rating"), it.getString("text"), it.optStringOrNull("date"))
        },
        artifact = json.optJSONObject("artifact")?.let {
            DownloadArtifact(it.getString("url"), it.optLong("size"), it.optStringOrNull("sha256"))
        },
    )

    companion object {
        const val CLIENT_VERSION_HEADER = "X-Client-Version-Code"
        private const val FRESH_MILLIS = 10 * 60 * 1000L
        private var instance: Pair<Context, CatalogRepository>? = null

        @Synchronized
        fun getInstance(context: Context): CatalogRepository {
            val application = context.applicationContext
            instance?.takeIf { it.first === application }?.let { return it.second }
            return CatalogRepository(application, SollaRelDatabase.getInstance(application).catalogCacheDao)
                .also { instance = application to it }
        }
    }
}
