package dev.sollarel.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.R
import dev.sollarel.data.InstalledApp
import dev.sollarel.ui.components.AppRow
import dev.sollarel.ui.components.Loading
import dev.sollarel.ui.components.PackageUiStateReducer
import dev.sollarel.ui.components.screenPadding

/** One page of a category with Back and Next between pages. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(
    state: CategoryUiState,
    installedApps: List<InstalledApp>,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onOpenApp: (String) -> Unit,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    onRetry: () -> Unit,
) {
    val resources = LocalResources.current
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(state.title) },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsCategoryScreenKt.backIcon) },
                actions = {
                    IconButton(onClick = onRetry) { Icon(Icons.Outlined.Refresh, contentDescription = stringResource(R.string.common_retry)) }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.isStale) item(content = ComposableSingletonsCategoryScreenKt.staleNotice)
            if (state.isLoading) item { Loading(stringResource(R.string.home_loading)) }
            state.errorMessage?.let { message ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(message, color = MaterialTheme.colorScheme.error)
                        Button(onClick = onRetry) { Text(stringResource(R.string.common_retry)) }
                    }
                }
            }
            items(state.apps, key = { it.packageName }) { app ->
                val installed = installedApps.firstOrNull { it.packageName == app.packageName }
                val row = PackageUiStateReducer.reduce(app = app, installed = installed, resources = resources)
                AppRow(row, onRowClick = { onOpenApp(app.packageName) }, onPrimaryActionClick = { onOpenApp(app.packageName) })
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    OutlinedButton(onClick = onPreviousPage, enabled = state.canGoBack && !state.isLoading, content = ComposableSingletonsCategoryScreenKt.backLabel)
                    Text(stringResource(R.string.category_page, state.page), style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 10.dp))
                    Button(onClick = onNextPage, enabled = state.canGoForward && !state.isLoading, content = ComposableSingletonsCategoryScreenKt.nextLabel)
                }
            }
        }
    }
}
