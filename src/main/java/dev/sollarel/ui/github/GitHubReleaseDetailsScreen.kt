/*
 * Renders a single GitHub release: title, tag, publish date, notes, the progress of an optional
 * install operation and one card per APK asset with its own install button. The asset list comes
 * from GitHubReleasePolicy.apkAssets with a null second argument and is recomputed on each
 * composition. Taps hand the chosen asset to onInstall; back goes to onBack.
 */
package dev.sollarel.ui.github

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.unit.dp
import dev.sollarel.InstallQueueItem
import dev.sollarel.data.GitHubAsset
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubReleasePolicy
import dev.sollarel.ui.components.OperationProgress
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.formatSize
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.github.`ComposableSingletons$GitHubReleaseDetailsScreenKt` as Labels

/** One release: its notes and the APK assets to install. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GitHubReleaseDetailsScreen(
    release: GitHubRelease,
    operation: InstallQueueItem?,
    onBack: () -> Unit,
    onInstall: (GitHubAsset) -> Unit,
) {
    val resources = LocalResources.current
    val assets = GitHubReleasePolicy.apkAssets(release, null)
    Scaffold(
        topBar = {
            TopAppBar(title = Labels.titleText, navigationIcon = { IconButton(onClick = onBack, content = Labels.backIcon) })
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(release.title, style = MaterialTheme.typography.titleLarge)
                    Text(release.tagName, color = MaterialTheme.colorScheme.primary)
                    // substringBefore keeps the text before the first "T", which for an ISO-8601
                    // timestamp is the date part; a value without "T" is shown whole.
                    release.publishedAt?.let { Text(it.substringBefore("T"), style = MaterialTheme.typography.labelMedium) }
                }
            }
            if (release.description.isNotBlank()) item { Text(release.description, style = MaterialTheme.typography.bodyMedium) }
            // Unlike the app details screen, any non-null operation shows progress, whatever its
            // status.
            operation?.let { item { OperationProgress(it) } }
            item(content = Labels.apkHeader)
            // With no assets only the no-APK row is shown; the items call below then adds nothing.
            if (assets.isEmpty()) item(content = Labels.noApkFound)
            // Cards are keyed by asset id and are not clickable themselves; only their button
            // starts the install.
            items(assets, key = { it.id }) { asset ->
                WyCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(asset.name, style = MaterialTheme.typography.titleSmall)
                        Text(formatSize(resources, asset.sizeBytes), style = MaterialTheme.typography.labelMedium)
                        Button(onClick = { onInstall(asset) }, content = Labels.installApkLabel)
                    }
                }
            }
        }
    }
}
