package dev.sollarel.data

/** Categories the store composes from catalog categories; shown beside the catalog's own. */
object CuratedCategories {
    val all: List<CuratedCategory> = listOf(
        CuratedCategory(
            slug = "curated-essentials",
            title = "Essentials",
            iconUrl = null,
            sourceSlugs = listOf("tools", "communication"),
            packages = listOf("org.example.notes", "org.example.messenger", "org.example.files", "org.example.mail"),
        ),
        CuratedCategory(
            slug = "curated-leisure",
            title = "Leisure",
            iconUrl = null,
            sourceSlugs = listOf("media", "games"),
        ),
    )

    fun find(slug: String): CuratedCategory? = all.firstOrNull { it.slug == slug }
}
