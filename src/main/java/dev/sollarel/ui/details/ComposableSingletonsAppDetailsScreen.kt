package dev.sollarel.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.sollarel.R
import dev.sollarel.ui.components.SourceDisclaimer

/**
 * Стабильные лямбда-обёртки для составных аргументов экрана деталей.
 *
 * Они выносят ресурсные providers/content из тел composable-функций.
 */
object ComposableSingletonsAppDetailsScreen {
    /**
     * Each lambda captures nothing, so one shared instance serves every
     * composition. stringResource runs inside, so text follows the current configuration.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.details_title))
    }
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = stringResource(R.string.details_share),
        )
    }
    /**
     * The RowScope parameter is unused; this shape fits slots that pass a row receiver, such as
     * button content.
     */
    internal val openLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_open))
    }
    /**
     * Takes a LazyItemScope so it can serve directly as a lazy-list item body.
     */
    internal val sourceDisclaimer: @Composable LazyItemScope.() -> Unit = {
        SourceDisclaimer(stringResource(R.string.disclaimer_source_rustore))
    }
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_close))
    }
}
