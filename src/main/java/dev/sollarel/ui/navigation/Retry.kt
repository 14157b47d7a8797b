/*
 * Zero-argument callback that calls retry on the CategoryViewModel it holds.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.ui.catalog.CategoryViewModel

private class Retry(
    private val viewModel: CategoryViewModel
) : () -> Unit {
    override fun invoke() = viewModel.retry()
}
