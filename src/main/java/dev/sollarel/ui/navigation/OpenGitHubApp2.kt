/*
 * Callback receiving a GitHubCatalogEntry and handing it unchanged to viewModel.openGitHubApp; the
 * inferred return type must be Unit.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubCatalogEntry

private class OpenGitHubApp2(
    private val viewModel: StoreViewModel
) : (GitHubCatalogEntry) -> Unit {
    override fun invoke(entry: GitHubCatalogEntry) = viewModel.openGitHubApp(entry)
}
