/*
 * Holds fixed composable lambdas for a GitHub app screen: back and share icons, install and open
 * labels, a loading row, two warning empty states, three dividers and a source disclaimer. Each
 * lambda is a val in a single object, so every caller reads the same instance instead of building
 * a new lambda on each composition. The receiver type shows which slot a lambda fits: plain
 * lambdas for icon slots, RowScope for row content such as labels, and LazyItemScope for items of
 * a lazy list. No lambda keeps state; each reads only string resources and theme values when
 * invoked.
 */
package dev.sollarel.ui.github

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.R
import dev.sollarel.ui.components.EmptyState
import dev.sollarel.ui.components.SourceDisclaimer
import dev.sollarel.ui.components.WyDivider

/**
 * The backticked object name with "$", which differs from the file name, would fail these lint
 * rules, so the rules are suppressed.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:filename")
internal object `ComposableSingletons$GitHubAppScreenKt` {
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and the content description is a
     * string resource, so screen readers announce localized back text.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    internal val shareIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Outlined.Share, contentDescription = stringResource(R.string.details_share))
    }

    /**
     * Pairs the warning icon with the missing-app message through EmptyState, as a single
     * lazy-list item.
     */
    internal val appMissing: @Composable LazyItemScope.() -> Unit =
        @Composable { EmptyState(Icons.Outlined.Warning, stringResource(R.string.github_app_missing)) }

    internal val loadingRow: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Start arrangement keeps the indicator and text together at the leading edge, and
            // vertical centering lines up the indicator with the text line.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The small 18 dp indicator with a 2 dp stroke matches the bodySmall text; the 10
                // dp spacer after it sets the gap to the message.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text(
                    stringResource(R.string.github_loading),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

    internal val installLabel: @Composable RowScope.() -> Unit =
        @Composable { Text(stringResource(R.string.common_install)) }

    /**
     * Uses the same warning EmptyState as appMissing, with the no-APK message instead.
     */
    internal val noApkFound: @Composable LazyItemScope.() -> Unit = @Composable { EmptyState(Icons.Outlined.Warning, stringResource(R.string.github_no_apk)) }

    internal val openLabel: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.common_open)) }

    /**
     * The three dividers have identical bodies but are separate vals, so each list position has
     * its own named item lambda.
     */
    internal val dividerAfterInfo: @Composable LazyItemScope.() -> Unit = @Composable { WyDivider() }

    internal val dividerBeforeReleases: @Composable LazyItemScope.() -> Unit = @Composable { WyDivider() }

    internal val dividerBeforeDisclaimer: @Composable LazyItemScope.() -> Unit = @Composable { WyDivider() }

    internal val sourceDisclaimer: @Composable LazyItemScope.() -> Unit =
        @Composable { SourceDisclaimer(stringResource(R.string.disclaimer_source_github)) }
}
