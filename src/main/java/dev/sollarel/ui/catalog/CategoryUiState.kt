package dev.sollarel.ui.catalog

import dev.sollarel.data.StoreApp

/** One page of a category; a null lastPage means the catalog did not say how many there are. */
data class CategoryUiState(
    val slug: String = "",
    val title: String = "",
    val apps: List<StoreApp> = emptyList(),
    val page: Int = 1,
    val lastPage: Int? = null,
    val isLoading: Boolean = false,
    val isStale: Boolean = false,
    val errorMessage: String? = null,
) {
    val canGoBack: Boolean
        get() = page > 1

    val canGoForward: Boolean
        get() = lastPage?.let { page < it } ?: apps.isNotEmpty()
}
