/*
 * Holds a GitHub catalog entry's repository info, releases and load status, and derives the chosen
 * release and its APK assets through GitHubReleasePolicy, using the entry's asset pattern.
 */
package dev.sollarel.ui.github

import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubReleasePolicy
import dev.sollarel.data.GitHubRepositoryInfo

data class GitHubAppUiState(
    val entry: GitHubCatalogEntry? = null,
    val info: GitHubRepositoryInfo? = null,
    val releases: List<GitHubRelease> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
) {
    private val assetPattern get() = entry?.assetPattern()

    val latestRelease get() = GitHubReleasePolicy.selectRelease(releases, assetPattern)
    /**
     * Recomputed on every read because no value is cached, and empty when no release is selected.
     */
    val apkAssets get() = latestRelease?.let { GitHubReleasePolicy.apkAssets(it, assetPattern) }.orEmpty()
    fun recommendedAsset(supportedAbis: List<String>) =
        GitHubReleasePolicy.preferredAsset(apkAssets, supportedAbis)
}
