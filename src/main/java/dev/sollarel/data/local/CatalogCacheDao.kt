package dev.sollarel.data.local

/**
 * Cache of catalog categories and pages. CatalogCacheDao_Impl runs the queries; the default
 * methods are Room @Transaction methods.
 */
interface CatalogCacheDao {
    /** SELECT * FROM catalog_categories ORDER BY position */
    suspend fun getCategories(): List<CatalogCategoryEntity>

    /** DELETE FROM catalog_categories */
    suspend fun clearCategories()

    /** INSERT OR REPLACE INTO catalog_categories (...) VALUES (...) */
    suspend fun insertCategories(categories: List<CatalogCategoryEntity>)

    /** SELECT * FROM catalog_apps WHERE slug = ? AND page = ? ORDER BY position */
    suspend fun getPage(slug: String, page: Int): List<CatalogAppEntity>

    /** DELETE FROM catalog_apps WHERE slug = ? AND page = ? */
    suspend fun clearPage(slug: String, page: Int)

    /** INSERT OR REPLACE INTO catalog_apps (...) VALUES (...) */
    suspend fun insertApps(apps: List<CatalogAppEntity>)

    suspend fun replaceCategories(categories: List<CatalogCategoryEntity>) {
        clearCategories()
        insertCategories(categories)
    }

    suspend fun replacePage(slug: String, page: Int, apps: List<CatalogAppEntity>) {
        clearPage(slug, page)
        insertApps(apps)
    }
}
