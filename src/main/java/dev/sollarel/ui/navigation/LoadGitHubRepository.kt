/*
 * Callback taking a repository string and passing it to viewModel.loadGitHubRepository; the block
 * body makes invoke return Unit.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class LoadGitHubRepository(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    // The returned Job is discarded.
    override fun invoke(repository: String) {
        viewModel.loadGitHubRepository(repository)
    }
}
