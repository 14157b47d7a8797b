/*
 * Zero-argument callback that calls retry on the HomeViewModel it was built with.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.ui.home.HomeViewModel

private class HomeRetry(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
