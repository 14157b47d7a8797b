/*
 * Callback that forwards each GitHubCatalogEntry it gets to viewModel.openGitHubApp; the
 * expression body returns that call's Unit result.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubCatalogEntry

private class OpenGitHubApp3(
    private val viewModel: StoreViewModel
) : (GitHubCatalogEntry) -> Unit {
    override fun invoke(entry: GitHubCatalogEntry) = viewModel.openGitHubApp(entry)
}
