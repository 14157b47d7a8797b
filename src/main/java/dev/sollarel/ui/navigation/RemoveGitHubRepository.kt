/*
 * Callback receiving a GitHubRepository and passing it unchanged to
 * viewModel.removeGitHubRepository; because invoke uses an expression body, that call must return
 * Unit.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.GitHubRepository

private class RemoveGitHubRepository(
    private val viewModel: StoreViewModel
) : (GitHubRepository) -> Unit {
    override fun invoke(repository: GitHubRepository) = viewModel.removeGitHubRepository(repository)
}
