package dev.sollarel.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.sollarel.R
import dev.sollarel.data.CatalogRepository
import dev.sollarel.data.CuratedCategories
import dev.sollarel.localization.SourceTextResolver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Home's featured apps (the first page of the whole catalog) and categories, curated ones first. */
class HomeViewModel(
    application: Application,
    private val catalogRepository: CatalogRepository,
) : AndroidViewModel(application) {
    constructor(application: Application) : this(application, CatalogRepository.getInstance(application))

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        load(forceRefresh = false)
    }

    fun retry() = load(forceRefresh = true)

    private fun load(forceRefresh: Boolean) {
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching {
                val featured = catalogRepository.catalog("all", 1, forceRefresh)
                val categories = catalogRepository.categories(forceRefresh)
                HomeUiState(
                    featuredApps = featured.value.apps,
                    categories = CuratedCategories.all.map { it.toStoreCategory() } + categories.value,
                    stale = featured.stale || categories.stale,
                )
            }.onSuccess { loaded -> _uiState.value = loaded }
                .onFailure { error ->
                    val application = getApplication<Application>()
                    val message = SourceTextResolver.describe(application, error) ?: application.getString(R.string.catalog_load_failed)
                    _uiState.update { it.copy(loading = false, error = message) }
                }
        }
    }
}
