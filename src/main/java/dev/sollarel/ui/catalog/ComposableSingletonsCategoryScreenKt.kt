/*
 * Keeps the category screen's fixed composable lambdas as shared instances, created once with the
 * object. Each reads its text from string resources when composed.
 */
package dev.sollarel.ui.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.sollarel.R

internal object ComposableSingletonsCategoryScreenKt {
    /**
     * The LazyItemScope receiver makes this the content of a lazy list item, in small, muted
     * onSurfaceVariant text.
     */
    val staleNotice: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.catalog_stale),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
    /**
     * The AutoMirrored icon flips in right-to-left layouts. Its content description reuses the
     * back string.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = stringResource(R.string.common_back)
        )
    }
    /**
     * The RowScope receiver fits a button's content slot, as does nextLabel below.
     */
    val backLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_back))
    }
    val nextLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_next))
    }
}
