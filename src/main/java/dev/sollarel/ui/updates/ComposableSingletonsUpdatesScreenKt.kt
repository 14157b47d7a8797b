/*
 * Holds the fixed pieces of the updates screen as composable lambdas: the title, the top bar, the
 * intro text, the empty state and the button labels. Each lambda is built once in a private field,
 * and a public getter returns that same instance on every read. Callers can therefore pass these
 * as content slots without creating a new lambda on each recomposition. The text is resolved with
 * stringResource when the lambda composes, so it follows the current configuration.
 */
package dev.sollarel.ui.updates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.sollarel.R
import dev.sollarel.ui.components.EmptyState

/**
 * The opt-in on the object covers every lambda inside it, including the Material3 top app bar
 * calls in topAppBarLambda.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsUpdatesScreenKt {

    // region Lambdas
    private val titleLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.updates_title))
    }

    /**
     * Passes the shared titleLambda instance rather than a new lambda, and a transparent container
     * colour lets the screen behind show through the bar.
     */
    private val topAppBarLambda: @Composable () -> Unit = {
        TopAppBar(
            title = titleLambda,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            )
        )
    }

    /**
     * The LazyItemScope receiver lets this go straight into a lazy list item; onSurfaceVariant
     * with bodySmall styles it as secondary text.
     */
    private val introLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.updates_intro),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Builds the list item from the shared EmptyState component, using a check icon and the
     * all-up-to-date title.
     */
    private val emptyStateLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            icon = Icons.Outlined.CheckCircle,
            title = stringResource(R.string.home_all_up_to_date),
            message = stringResource(R.string.updates_managed_empty)
        )
    }

    /**
     * RowScope receivers match the content slot of Material3 buttons; maxLines = 1 keeps the
     * install label on a single line.
     */
    private val installLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_install), maxLines = 1)
    }

    private val retryLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_retry))
    }

    private val skipLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_skip))
    }

    private val downloadNowLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.queue_download_now))
    }

    /**
     * This shows the same text as skipLambda but is a separate instance behind its own getter, so
     * either skip label can be changed without affecting the other.
     */
    private val skipLambda2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_skip))
    }

    private val cancelLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
    // endregion

    // region Properties
    val titleText: @Composable () -> Unit
        get() = titleLambda

    val topAppBar: @Composable () -> Unit
        get() = topAppBarLambda

    val introText: @Composable (LazyItemScope.() -> Unit)
        get() = introLambda

    val emptyState: @Composable (LazyItemScope.() -> Unit)
        get() = emptyStateLambda

    val installButtonText: @Composable (RowScope.() -> Unit)
        get() = installLambda

    val retryButtonText: @Composable (RowScope.() -> Unit)
        get() = retryLambda

    val skipTextButtonText: @Composable (RowScope.() -> Unit)
        get() = skipLambda

    val downloadNowButtonText: @Composable (RowScope.() -> Unit)
        get() = downloadNowLambda

    val skipTextButtonText2: @Composable (RowScope.() -> Unit)
        get() = skipLambda2

    val cancelOutlinedButtonText: @Composable (RowScope.() -> Unit)
        get() = cancelLambda
    // endregion
}
