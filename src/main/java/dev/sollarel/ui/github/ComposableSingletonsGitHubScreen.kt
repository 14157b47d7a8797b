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
     * This is a plain literal, not a string resource, so the title is the same in every locale.
     */
    internal val `lambda$-747518254`: @Composable () -> Unit = @Composable { Text(text = "GitHub Releases") }

    internal val `lambda$618550030`: @Composable () -> Unit = @Composable {
        // The transparent container lets the screen background show through the app bar. The title
        // refers to the shared lambda above instead of creating a new one, so it stays a single
        // instance.
        TopAppBar(
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            title = `ComposableSingletons$GitHubScreenKt`.`lambda$-747518254`,
        )
    }

    internal val `lambda$301877752`: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Text(
                stringResource(R.string.github_disclaimer),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    internal val `lambda$1412776321`: @Composable () -> Unit =
        @Composable { Text(stringResource(R.string.github_repo_url_label)) }

    /**
     * This is also a literal, so the owner/repository form is never translated.
     */
    internal val `lambda$383501472`: @Composable () -> Unit = @Composable { Text(text = "https://github.com/owner/repository") }

    internal val `lambda$-1727380075`: @Composable RowScope.() -> Unit =
        @Composable { Text(stringResource(R.string.github_open_releases)) }

    internal val `lambda$1050851274`: @Composable LazyItemScope.() -> Unit =
        @Composable {
            SectionHeader(
                stringResource(R.string.github_catalog_section),
            )
        }

    internal val `lambda$897078219`: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Loading(
                stringResource(R.string.github_loading_releases),
            )
        }

    /**
     * The Info icon marks an empty result, where the missing-APK states use Warning.
     */
    internal val `lambda$743305164`: @Composable LazyItemScope.() -> Unit =
        @Composable { EmptyState(Icons.Outlined.Info, stringResource(R.string.github_no_releases)) }
}
