/*
 * Holds the search screen's fixed composable lambdas as properties of one object, so every caller
 * that uses a property shares that single lambda instead of creating a new one per call. Each
 * lambda reads its text from string resources at composition time, so labels follow the current
 * locale. Callers pass these as slot content: titles, placeholders, icons, button labels and list
 * items.
 */
package dev.sollarel.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import dev.sollarel.R
import dev.sollarel.ui.components.SectionHeader

object ComposableSingletonsSearchScreen {
    internal val SearchTitle: @Composable () -> Unit = { Text(stringResource(R.string.search_title)) }

    /**
     * The title slot takes SearchTitle, so changing that property changes this bar's title too;
     * the transparent container lets whatever is drawn behind the bar show through.
     */
    internal val SearchTopAppBar: @Composable () -> Unit = {
        TopAppBar(
            title = SearchTitle,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
            ),
        )
    }

    internal val SearchPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.search_field_placeholder)) }

    /**
     * A null description leaves this icon unannounced by accessibility services, while ClearIcon
     * below gets a spoken label.
     */
    internal val SearchIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Search, contentDescription = null) }

    internal val ClearIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Clear, contentDescription = stringResource(R.string.search_clear)) }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
     * there directly.
     */
    internal val SearchActionText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.search_action)) }

    /**
     * The LazyItemScope receiver fits item content in a lazy list.
     */
    internal val GithubCatalogHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            title = stringResource(R.string.github_catalog_section),
            subtitle = stringResource(R.string.github_catalog_hint),
        )
    }

    internal val LoadMoreText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.search_load_more)) }

    internal val AllLoadedText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.search_all_loaded),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    /**
     * With maxLines set to one, a longer label is cut off rather than wrapping onto a second line;
     * the next three labels behave the same.
     */
    internal val InstallText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_install),
            maxLines = 1,
        )
    }

    internal val OpenText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_open),
            maxLines = 1,
        )
    }

    internal val RetryText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_retry),
            maxLines = 1,
        )
    }

    internal val CheckUpdateText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.search_check_update),
            maxLines = 1,
        )
    }

    /**
     * Unlike the four labels above, this one has no line limit and may wrap.
     */
    internal val ViewReleasesText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.github_view_releases)) }
}
