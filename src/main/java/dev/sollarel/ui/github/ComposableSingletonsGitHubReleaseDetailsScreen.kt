/*
 * Holds fixed composable lambdas for a GitHub release details screen: a title, a back icon, a
 * header for the APK to install, an install label and a no-APK empty state. Each val is created
 * once in the object, so every read returns the same lambda. Plain lambdas fit top-bar slots,
 * RowScope ones fit row content, and LazyItemScope ones are lazy-list items.
 */
package dev.sollarel.ui.github

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.sollarel.R
import dev.sollarel.ui.components.EmptyState
import dev.sollarel.ui.components.SectionHeader

/**
 * The backticked object name breaks these naming rules, so the rules are suppressed here too.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:filename")
internal object `ComposableSingletons$GitHubReleaseDetailsScreenKt` {
    internal val titleText: @Composable () -> Unit =
        @Composable { Text(stringResource(R.string.github_release_title)) }

    /**
     * Same icon and localized description as the app screen's back icon, kept as its own val in
     * this object.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = stringResource(R.string.common_back),
        )
    }

    internal val apkHeader: @Composable LazyItemScope.() -> Unit =
        @Composable { SectionHeader(stringResource(R.string.github_apk_to_install)) }

    internal val installApkLabel: @Composable RowScope.() -> Unit =
        @Composable { Text(stringResource(R.string.github_install_apk)) }

    /**
     * Uses a release-specific no-APK string, separate from the resource the app screen's
     * noApkFound shows.
     */
    internal val noApkFound: @Composable LazyItemScope.() -> Unit = @Composable { EmptyState(Icons.Outlined.Warning, stringResource(R.string.github_release_no_apk)) }
}
