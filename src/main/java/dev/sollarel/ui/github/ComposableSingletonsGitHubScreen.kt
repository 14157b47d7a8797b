/*
 * Holds fixed composable lambdas for the GitHub releases screen: a transparent top bar and its
 * title, a disclaimer header, the label and placeholder of a repository URL field, an
 * open-releases label, a catalog section header, a loading item and an empty-catalog hint. Each
 * val is built once in the object and is the same instance wherever it is passed. GitHubTopBar is
 * the one lambda that uses another member, passing GitHubTitle as its title slot; that read
 * happens when the bar is invoked.
 */
package dev.sollarel.ui.github

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.sollarel.R
import dev.sollarel.ui.components.EmptyState
import dev.sollarel.ui.components.Loading
import dev.sollarel.ui.components.SectionHeader

@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:filename")
internal object `ComposableSingletons$GitHubScreenKt` {
    /**
     * A literal rather than a string resource, so this title stays the same in every locale.
     */
    internal val GitHubTitle: @Composable () -> Unit = @Composable { Text(text = "GitHub Releases") }

    internal val GitHubTopBar: @Composable () -> Unit = @Composable {
        // A transparent container lets whatever lies behind the bar show through instead of the
        // default bar color.
        TopAppBar(
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            title = `ComposableSingletons$GitHubScreenKt`.GitHubTitle,
        )
    }

    internal val GitHubHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // onSurfaceVariant with bodySmall renders the disclaimer as muted secondary text.
            Text(
                stringResource(R.string.github_disclaimer),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    internal val UrlLabel: @Composable () -> Unit =
        @Composable { Text(stringResource(R.string.github_repo_url_label)) }

    /**
     * A literal showing the expected shape of the input: host, then owner, then repository name.
     */
    internal val UrlPlaceholder: @Composable () -> Unit = @Composable { Text(text = "https://github.com/owner/repository") }

    internal val InstallButtonLabel: @Composable RowScope.() -> Unit =
        @Composable { Text(stringResource(R.string.github_open_releases)) }

    internal val CatalogHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            SectionHeader(
                stringResource(R.string.github_catalog_section),
            )
        }

    internal val LoadingIndicator: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Shows the shared Loading component with a releases-specific message as one list
            // item.
            Loading(
                stringResource(R.string.github_loading_releases),
            )
        }

    internal val EmptyCatalogHint: @Composable LazyItemScope.() -> Unit =
        @Composable { EmptyState(Icons.Outlined.Info, stringResource(R.string.github_no_releases)) }
}
