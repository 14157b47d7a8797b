/*
 * Builds the home feed as one lazy column: search entry, loading, error and stale notices, pending
 * updates, a queue prompt, category tiles, featured apps and GitHub catalog entries. Each section
 * is added only when its data is present, and item keys carry a section prefix so the same package
 * can appear in several sections without a key clash. Featured rows get their state from
 * PackageUiStateReducer, fed the matching installed, managed, queue and pending-update entries
 * found by package name.
 */
package dev.sollarel.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.InstallQueueItem
import dev.sollarel.InstallQueueStatus
import dev.sollarel.R
import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.StoreApp
import dev.sollarel.data.StoreCategory
import dev.sollarel.ui.components.AppRow
import dev.sollarel.ui.components.Loading
import dev.sollarel.ui.components.PackageUiStateReducer
import dev.sollarel.ui.components.SectionHeader
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.search.GitHubCatalogCard

/**
 * Holds no state: all lists come from the caller and every tap is reported through a callback.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    query: String,
    pendingUpdates: List<PendingUpdate>,
    featuredApps: List<StoreApp>,
    categories: List<StoreCategory>,
    loading: Boolean,
    stale: Boolean,
    error: String?,
    onOpenSearch: () -> Unit,
    onOpenApp: (String) -> Unit,
    onOpenCategory: (StoreCategory) -> Unit,
    onOpenAllApps: () -> Unit,
    onOpenUpdates: () -> Unit,
    installedApps: List<InstalledApp>,
    managedApps: List<ManagedApp>,
    queue: List<InstallQueueItem>,
    githubReleases: List<GitHubCatalogEntry>,
    onRefreshGitHub: () -> Unit,
    onStartQueue: () -> Unit,
    onRetry: () -> Unit,
    onOpenGitHubApp: (GitHubCatalogEntry) -> Unit = {},
) {
    // Passed to PackageUiStateReducer for each featured row.
    val resources = LocalResources.current
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = screenPadding, top = 16.dp, end = screenPadding, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The search card is a button, not a text field: it shows the current query, or the
            // placeholder when the query is blank or whitespace, and opens search.
            WyCard(Modifier.fillMaxWidth(), onClick = onOpenSearch, containerColor = MaterialTheme.colorScheme.surfaceContainerHigh) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(Icons.Outlined.Search, contentDescription = null)
                    Text(query.ifBlank { stringResource(R.string.search_field_placeholder) }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // The spinner shows only while loading with no featured apps yet, so a reload over
        // existing content keeps that content visible.
        if (loading && featuredApps.isEmpty()) item { Loading(stringResource(R.string.home_loading)) }
        // The error card sits above whatever content is already loaded and offers a retry.
        error?.let { message ->
            item {
                WyCard(Modifier.fillMaxWidth(), containerColor = MaterialTheme.colorScheme.errorContainer) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(message, color = MaterialTheme.colorScheme.onErrorContainer)
                        Button(onClick = onRetry) { Text(stringResource(R.string.common_retry)) }
                    }
                }
            }
        }
        if (stale) {
            item { Text(stringResource(R.string.catalog_stale), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Pending updates get one line each; the up-to-date line shows only with none pending and
        // at least one managed app, and with neither nothing is shown.
        if (pendingUpdates.isNotEmpty()) {
            item {
                SectionHeader(
                    title = stringResource(R.string.updates_ready_title, pendingUpdates.size),
                    actionLabel = stringResource(R.string.common_open),
                    onAction = onOpenUpdates,
                )
            }
            items(pendingUpdates, key = { "pending:${it.packageName}" }) { update ->
                Text(stringResource(R.string.home_pending_line, update.label, update.versionName), style = MaterialTheme.typography.bodyMedium)
            }
        } else if (managedApps.isNotEmpty()) {
            item { Text(stringResource(R.string.home_all_up_to_date), style = MaterialTheme.typography.bodyMedium) }
        }
        // Offered when at least one queue item is still QUEUED; the header's action starts the
        // queue.
        if (queue.any { it.status == InstallQueueStatus.QUEUED }) {
            item { SectionHeader(stringResource(R.string.home_queue_waiting), actionLabel = stringResource(R.string.updates_queue_start), onAction = onStartQueue) }
        }
        if (categories.isNotEmpty()) {
            item { SectionHeader(stringResource(R.string.home_categories)) }
            item {
                // Keys come from each category's slug; when categoryKey gives null for an index,
                // the index itself becomes the key.
                val categoryKey = CategoriesSectionItemsKey({ (it as StoreCategory).slug }, categories)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(
                        count = categories.size,
                        key = { categoryKey(it) ?: it },
                        contentType = CategoriesSectionItemsContentType(CategoriesSectionItemsKeyDefault, categories),
                        itemContent = CategoriesSectionItemContent(categories, onOpenCategory).content,
                    )
                }
            }
        }
        if (featuredApps.isNotEmpty()) {
            item { SectionHeader(stringResource(R.string.home_featured), actionLabel = stringResource(R.string.home_all_apps), onAction = onOpenAllApps) }
            // Each row scans the four lists for the first entry with this package name, so the
            // work grows with list sizes. Both the row and its primary action open the details
            // page rather than acting directly.
            items(featuredApps, key = { "featured:${it.packageName}" }) { app ->
                val state = PackageUiStateReducer.reduce(
                    app = app,
                    installed = installedApps.firstOrNull { it.packageName == app.packageName },
                    managed = managedApps.firstOrNull { it.packageName == app.packageName },
                    queueItem = queue.firstOrNull { it.packageName == app.packageName },
                    pendingUpdate = pendingUpdates.firstOrNull { it.packageName == app.packageName },
                    resources = resources,
                )
                AppRow(state, onRowClick = { onOpenApp(app.packageName) }, onPrimaryActionClick = { onOpenApp(app.packageName) })
            }
        }
        if (githubReleases.isNotEmpty()) {
            item {
                SectionHeader(
                    title = stringResource(R.string.github_catalog_section),
                    subtitle = stringResource(R.string.github_catalog_hint),
                    actionLabel = stringResource(R.string.common_check),
                    onAction = onRefreshGitHub,
                )
            }
            // GitHub entries are keyed by slug and open through onOpenGitHubApp, which defaults to
            // doing nothing.
            items(githubReleases, key = { "github:${it.slug}" }) { entry -> GitHubCatalogCard(entry = entry, onOpen = { onOpenGitHubApp(entry) }) }
        }
    }
}

/** A category's tile in home's row of categories. */
@Composable
fun CategoryTile(category: StoreCategory, onClick: () -> Unit) {
    // Each tile is 150 dp wide whatever its title, which wraps to at most two lines.
    WyCard(Modifier.width(150.dp), onClick = onClick, containerColor = MaterialTheme.colorScheme.secondaryContainer) {
        Text(
            category.title,
            Modifier.padding(16.dp),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            maxLines = 2,
        )
    }
}
