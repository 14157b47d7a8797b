/*
 * Callback receiving a GitHubRelease and passing it unchanged to viewModel.openGitHubRelease; the
 * expression body must yield Unit.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubRelease

private class OpenGitHubRelease(
    private val viewModel: StoreViewModel
) : (GitHubRelease) -> Unit {
    override fun invoke(release: GitHubRelease) = viewModel.openGitHubRelease(release)
}
