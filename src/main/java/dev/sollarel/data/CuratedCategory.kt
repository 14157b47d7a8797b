package dev.sollarel.data

/**
 * Categoria curata che raggruppa una o piu' fonti sotto un unico slug e titolo.
 */
data class CuratedCategory(
    val slug: String,
    val title: String,
    val iconUrl: String?,
    /**
     * Fonti confluite in questa categoria.
     */
    val sourceSlugs: List<String>,
    /**
     * Selezione ordinata di package. Vuota significa nessuna restrizione: [select] restituisce tutte
     * le app.
     */
    val packages: List<String> = emptyList(),
) {
    /** Entry esposta all'interfaccia come categoria del catalogo. */
    fun toStoreCategory(): StoreCategory = StoreCategory(slug = slug, title = title, iconUrl = iconUrl)

    /** Elimina i package duplicati e, se c'e' una selezione, la applica preservandone l'ordine. */
    fun select(apps: List<StoreApp>): List<StoreApp> =
        apps.distinctBy { it.packageName }.let { unique ->
            if (packages.isEmpty()) {
                // An empty selection means no filtering, so every unique app is returned in its
                // input order.
                unique
            } else {
                // Built after deduplication, so each package maps to its first occurrence in apps.
                val byPackage = unique.associateBy { it.packageName }
                // Selection order wins, and selected packages missing from apps are dropped, so
                // the result can be shorter than the selection.
                packages.mapNotNull(byPackage::get)
            }
        }

    /**
     * Pagine da leggere per fonte: una, oppure due quando la categoria ha una selezione di package.
     */
    val pagesPerSource: Int
        get() = if (packages.isEmpty()) {
            1
        } else {
            2
        }
}
