/*
 * Renders the page of one GitHub catalog entry from a GitHubAppUiState, choosing the recommended
 * asset from the device's supported ABIs on every composition. The list builds up in order:
 * header, description, installed version, loading and error rows, then the release section, which
 * appears only when neither loading nor an error is set. Install taps pass the chosen GitHubAsset
 * to onInstall, while retry, launch and the full release list go to their callbacks. A null entry
 * cuts the list down to a single missing-app row.
 */
package dev.sollarel.ui.github

import android.content.Intent
import android.os.Build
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.R
import dev.sollarel.data.GitHubAsset
import dev.sollarel.data.InstalledApp
import dev.sollarel.ui.components.AppIcon
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.formatSize
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.github.`ComposableSingletons$GitHubAppScreenKt` as Labels

/**
 * A GitHub catalog entry: the repository, its latest installable release with the APK
 * recommended for this device's ABIs, install or launch, and a way to all its releases.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GitHubAppScreen(
    app: GitHubAppUiState,
    installedApp: InstalledApp?,
    onBack: () -> Unit,
    onInstall: (GitHubAsset) -> Unit,
    onLaunch: (String) -> Unit,
    onRetry: () -> Unit,
    onViewAllReleases: () -> Unit,
) {
    // entry is nullable: without it the title is empty, the share action is hidden and the list
    // stops after its first item.
    val entry = app.entry
    val context = LocalContext.current
    val resources = LocalResources.current
    // Build.SUPPORTED_ABIS lists the device's ABIs in order of preference; a null result here
    // hides the quick install row below.
    val recommended = app.recommendedAsset(Build.SUPPORTED_ABIS.toList())
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(entry?.title.orEmpty()) },
                navigationIcon = { IconButton(onClick = onBack, content = Labels.backIcon) },
                actions = {
                    entry?.let {
                        // Shares the repository URL as plain text through the system chooser.
                        IconButton(
                            onClick = {
                                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it.repository.url)
                                context.startActivity(Intent.createChooser(send, null))
                            },
                            content = Labels.shareIcon,
                        )
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // return@LazyColumn ends the item builder, so no other rows, dividers or disclaimer
            // are added; it also lets entry be used as non-null in every item after it.
            if (entry == null) {
                item(content = Labels.appMissing)
                return@LazyColumn
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The entry's slug is passed where AppIcon takes a package name.
                    AppIcon(entry.iconUrl, null, packageName = entry.slug, size = 64.dp)
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(entry.title, style = MaterialTheme.typography.titleLarge)
                        Text(entry.publisher, color = MaterialTheme.colorScheme.primary)
                        app.info?.let { Text(stringResource(R.string.github_stars, it.stars), style = MaterialTheme.typography.labelMedium) }
                    }
                }
            }
            // Falls back to the catalog summary while info is null.
            item { Text(app.info?.description ?: entry.summary, style = MaterialTheme.typography.bodyMedium) }
            // A null versionName prints as an empty string in the installed line.
            installedApp?.let { installed ->
                item {
                    Text(
                        stringResource(R.string.github_installed_version, installed.versionName.orEmpty()),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            if (app.loading) item(content = Labels.loadingRow)
            // Loading and error rows can both show at once; retry is left to onRetry.
            app.error?.let { error ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(error, color = MaterialTheme.colorScheme.error)
                        Button(onClick = onRetry) { Text(stringResource(R.string.common_retry)) }
                    }
                }
            }
            item(content = Labels.dividerAfterInfo)
            val latest = app.latestRelease
            // The release section waits until loading is over with no error; with no latest
            // release it shows only the no-APK row.
            if (!app.loading && app.error == null) {
                if (latest == null) {
                    item(content = Labels.noApkFound)
                } else {
                    item {
                        Text(
                            stringResource(R.string.github_latest_release, latest.title, latest.tagName),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    // The quick install row needs a recommended asset; Open is added beside it
                    // only when the app is installed.
                    recommended?.let { asset ->
                        item {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = { onInstall(asset) }, content = Labels.installLabel)
                                installedApp?.let { FilledTonalButton(onClick = { onLaunch(it.packageName) }, content = Labels.openLabel) }
                            }
                        }
                    }
                    // Every APK asset gets a tappable card keyed by id, so any asset can be
                    // installed, not just the recommended one; the asset equal to recommended has
                    // its size wrapped in the recommended label.
                    items(app.apkAssets, key = { it.id }) { asset ->
                        WyCard(Modifier.fillMaxWidth(), onClick = { onInstall(asset) }) {
                            Column(Modifier.padding(12.dp)) {
                                Text(asset.name, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    if (asset == recommended) stringResource(R.string.github_recommended_asset, formatSize(resources, asset.sizeBytes))
                                    else formatSize(resources, asset.sizeBytes),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
            // These rows follow the release section whatever the loading or error state, so the
            // full release list stays reachable.
            item(content = Labels.dividerBeforeReleases)
            item { OutlinedButton(onClick = onViewAllReleases) { Text(stringResource(R.string.github_view_releases)) } }
            item(content = Labels.dividerBeforeDisclaimer)
            item(content = Labels.sourceDisclaimer)
        }
    }
}
