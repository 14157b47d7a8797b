package dev.sollarel.data

/**
 * An app of the store catalog. Catalog pages fill the list fields only; description, screenshots,
 * reviews and the artifact come with the details of one package.
 */
data class StoreApp(
    val packageName: String,
    val name: String,
    val publisher: String? = null,
    val iconUrl: String? = null,
    val versionName: String? = null,
    val versionCode: Long = 0L,
    val minSdkVersion: Int? = null,
    val minAndroidVersion: String? = null,
    val categoryLabel: String? = null,
    val rating: Double? = null,
    val description: String = "",
    val screenshots: List<String> = emptyList(),
    val reviews: List<StoreReview> = emptyList(),
    val artifact: DownloadArtifact? = null,
)

data class StoreReview(
    val author: String,
    val rating: Int,
    val text: String,
    val date: String? = null,
)

data class StoreCategory(
    val slug: String,
    val title: String,
    val iconUrl: String? = null,
)

/** One page of a category or of a search; [total] is known for searches only. */
data class CatalogPage(
    val apps: List<StoreApp>,
    val page: Int,
    val lastPage: Int?,
    val total: Int? = null,
)

/** A value and whether it came from the cache because the network failed. */
data class CatalogResult<T>(
    val value: T,
    val stale: Boolean = false,
)
