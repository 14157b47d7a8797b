/*
 * Holds the state of one catalog category screen and loads its pages. open resets the state for a
 * category, and the paging and retry calls reuse its slug. Every call ends in loadPage. loadPage
 * keeps only the newest request alive. For a plain category it can first show a cached page, then
 * it fetches fresh data or sets an error message. All results reach the UI only through uiState.
 */
package dev.sollarel.ui.catalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dev.sollarel.R
import dev.sollarel.data.CatalogRepository
import dev.sollarel.data.CuratedCategories
import dev.sollarel.data.StoreCategory
import dev.sollarel.localization.SourceTextResolver
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CategoryViewModel(
    application: Application,
    private val catalogRepository: CatalogRepository,
) : AndroidViewModel(application) {
    /**
     * Lets the view model be built from the Application alone, taking the repository from
     * CatalogRepository.getInstance.
     */
    constructor(application: Application) : this(
        application = application,
        catalogRepository = CatalogRepository.getInstance(application),
    )

    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()

    /**
     * Holds the newest load. loadPage cancels it before starting another, and the ensureActive
     * checks stop a cancelled load from writing state.
     */
    private var loadJob: Job? = null

    fun open(category: StoreCategory) {
        // Reopening the category already showing apps keeps its page and list. The same slug with
        // no apps, such as after a failed first load, still reloads.
        if (_uiState.value.slug == category.slug && _uiState.value.apps.isNotEmpty()) return

        // The fresh state drops the earlier category's apps, page and error. This empty list is
        // what lets loadPage fill from the cache first.
        _uiState.value = CategoryUiState(
            slug = category.slug,
            title = category.title,
        )
        loadPage(page = 1)
    }

    fun nextPage() {
        if (!_uiState.value.canGoForward) return

        // For example, on page 3 this requests page 4.
        loadPage(page = _uiState.value.page + 1)
    }

    fun previousPage() {
        if (!_uiState.value.canGoBack) return

        loadPage(page = _uiState.value.page - 1)
    }

    fun retry() {
        // This has no guard, so calling it during a load cancels that load and restarts the
        // current page without the cache.
        loadPage(
            page = _uiState.value.page,
            forceRefresh = true,
        )
    }

    private fun loadPage(page: Int, forceRefresh: Boolean = false) {
        loadJob?.cancel()

        loadJob = viewModelScope.launch {
            // The slug is read when the coroutine runs, so open must set it in the state before
            // calling loadPage.
            val slug = _uiState.value.slug
            // A curated category skips the cache fill and takes a repository call that has no page
            // argument.
            val curatedCategory = CuratedCategories.find(slug)
            // With no apps shown yet, fill in the cached page before the fresh load.
            if (!forceRefresh && curatedCategory == null && _uiState.value.apps.isEmpty()) {
                // A failed cache read is ignored, and the fresh load below still runs.
                runCatching {
                    catalogRepository.cachedCatalog(
                        slug = slug,
                        page = page,
                    )
                }.getOrNull()?.let { cachedPage ->
                    _uiState.update { state ->
                        state.copy(
                            apps = cachedPage.apps,
                            page = cachedPage.page,
                            lastPage = cachedPage.lastPage,
                        )
                    }
                }
            }
            // A request superseded during the cache fill stops here.
            ensureActive()
            _uiState.update { state ->
                state.copy(
                    isLoading = true,
                    errorMessage = null,
                )
            }

            // Both calls give a result with value and stale, and that stale flag becomes isStale.
            runCatching {
                if (curatedCategory != null) {
                    catalogRepository.curatedCatalog(
                        category = curatedCategory,
                        forceRefresh = forceRefresh,
                    )
                } else {
                    catalogRepository.catalog(
                        categorySlug = slug,
                        page = page,
                        forceRefresh = forceRefresh,
                    )
                }
            }.onSuccess { result ->
                // A superseded request writes nothing, even where the repository fell back to the cache.
                ensureActive()
                _uiState.update { state ->
                    state.copy(
                        apps = result.value.apps,
                        page = result.value.page,
                        lastPage = result.value.lastPage,
                        isLoading = false,
                        isStale = result.stale,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                // Nor does its cancellation count as a load failure.
                ensureActive()
                // The resolver's text is used when it returns one; otherwise the generic catalog
                // failure string is shown.
                val message = SourceTextResolver.describe(getApplication<Application>(), error)
                    ?: getApplication<Application>().getString(R.string.catalog_load_failed)
                // Apps and page from earlier stay, so a failed page change still shows the
                // previous list beside the error.
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        errorMessage = message,
                    )
                }
            }
        }
    }
}
