/*
 * Callback receiving a GitHubCatalogEntry; each entry goes unchanged to viewModel.openGitHubApp,
 * whose result must be Unit.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubCatalogEntry

private class OpenGitHubApp(
    private val viewModel: StoreViewModel
) : (GitHubCatalogEntry) -> Unit {
    override fun invoke(entry: GitHubCatalogEntry) = viewModel.openGitHubApp(entry)
}
