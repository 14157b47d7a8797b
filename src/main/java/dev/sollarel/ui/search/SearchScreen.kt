package dev.sollarel.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.sollarel.InstallQueueItem
import dev.sollarel.InstallQueueStatus
import dev.sollarel.R
import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.StoreApp
import dev.sollarel.ui.components.AppIcon
import dev.sollarel.ui.components.Loading
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.queueStatusLabel
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.search.ComposableSingletonsSearchScreen as Labels

/** Catalog search with its total, more pages on demand, and the matching GitHub catalog entries. */
@Composable
fun SearchScreen(
    query: String,
    modifier: Modifier = Modifier,
    results: List<StoreApp>,
    total: Int?,
    isSearching: Boolean,
    operation: String?,
    installed: List<InstalledApp>,
    queue: List<InstallQueueItem>,
    gitHubResults: List<GitHubCatalogEntry>,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onClearSearch: () -> Unit,
    onOpen: (StoreApp) -> Unit,
    onInstall: (StoreApp) -> Unit,
    onOpenGitHubResult: (GitHubCatalogEntry) -> Unit,
    canLoadMore: Boolean = false,
    onLoadMore: () -> Unit = {},
    onLaunch: (String) -> Unit = {},
) {
    Scaffold(modifier, topBar = Labels.SearchTopAppBar) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = Labels.SearchPlaceholder,
                    leadingIcon = Labels.SearchIcon,
                    trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = onClearSearch, content = Labels.ClearIcon) },
                    singleLine = true,
                    shape = MaterialTheme.shapes.large,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { if (query.isNotBlank()) onSearch(query) }),
                )
            }
            item {
                Button(onClick = { onSearch(query) }, enabled = query.isNotBlank() && !isSearching, content = Labels.SearchActionText)
            }
            operation?.let { item { Loading(it) } }
            total?.let { item { Text(stringResource(R.string.search_total, it), style = MaterialTheme.typography.labelLarge) } }
            if (gitHubResults.isNotEmpty()) {
                item(content = Labels.GithubCatalogHeader)
                val gitHubKey = SearchItemsKeyLookup({ "github:${it.slug}" }, gitHubResults)
                items(
                    count = gitHubResults.size,
                    key = { gitHubKey(it) ?: it },
                    contentType = SearchItemsTypeLookup(SearchItemsNullType, gitHubResults),
                ) { index -> SearchItemContent(gitHubResults, onOpenGitHubResult).invoke(this, index) }
            }
            val appKey = SearchAppsKeyLookup({ it.packageName }, results)
            items(
                count = results.size,
                key = { appKey(it) ?: it },
                contentType = SearchAppsTypeLookup(SearchItemsNullType, results),
            ) { index -> SearchAppContent(results, installed, queue, onOpen, onInstall, onLaunch).invoke(this, index) }
            if (isSearching) item { Loading(stringResource(R.string.search_searching)) }
            if (results.isNotEmpty() && !isSearching) {
                if (canLoadMore) {
                    item { OutlinedButton(onClick = onLoadMore, modifier = Modifier.fillMaxWidth(), content = Labels.LoadMoreText) }
                } else {
                    item(content = Labels.AllLoadedText)
                }
            }
        }
    }
}

/**
 * A search result: opens the app; its button installs, retries a failed install, launches the
 * installed app or, when the catalog has a newer version, opens it to check the update.
 */
@Composable
fun SearchCard(
    app: StoreApp,
    installedApp: InstalledApp?,
    queueItem: InstallQueueItem?,
    onOpen: (StoreApp) -> Unit,
    onQuickInstall: (StoreApp) -> Unit,
    onLaunch: (String) -> Unit,
) {
    WyCard(Modifier.fillMaxWidth(), onClick = { onOpen(app) }) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(app.iconUrl, null, packageName = app.packageName)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(app.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    queueItem?.takeIf { it.status != InstallQueueStatus.COMPLETE }?.let { queueStatusLabel(it) }
                        ?: app.publisher ?: app.packageName,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(10.dp))
            when {
                queueItem?.status == InstallQueueStatus.FAILED -> Button(onClick = { onQuickInstall(app) }, content = Labels.RetryText)
                installedApp != null && app.versionCode > installedApp.versionCode ->
                    FilledTonalButton(onClick = { onOpen(app) }, content = Labels.CheckUpdateText)
                installedApp != null -> FilledTonalButton(onClick = { onLaunch(app.packageName) }, content = Labels.OpenText)
                queueItem == null || queueItem.status == InstallQueueStatus.CANCELED ->
                    Button(onClick = { onQuickInstall(app) }, content = Labels.InstallText)
            }
        }
    }
}

/** A GitHub catalog entry: its icon, title, publisher and summary, and a way to its releases. */
@Composable
fun GitHubCatalogCard(entry: GitHubCatalogEntry, onOpen: () -> Unit) {
    WyCard(Modifier.fillMaxWidth(), onClick = onOpen) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(entry.iconUrl, null, packageName = entry.slug)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(entry.title, style = MaterialTheme.typography.titleSmall)
                Text(entry.publisher, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                Text(entry.summary, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            FilledTonalButton(onClick = onOpen, content = Labels.ViewReleasesText)
        }
    }
}
