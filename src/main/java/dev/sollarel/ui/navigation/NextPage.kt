/*
 * Zero-argument callback that calls nextPage on the CategoryViewModel it holds.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.ui.catalog.CategoryViewModel

private class NextPage(
    private val viewModel: CategoryViewModel
) : () -> Unit {
    override fun invoke() = viewModel.nextPage()
}
