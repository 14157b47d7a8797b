/*
 * Zero-argument callback that calls previousPage on the CategoryViewModel it holds.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.ui.catalog.CategoryViewModel

private class PreviousPage(
    private val viewModel: CategoryViewModel
) : () -> Unit {
    override fun invoke() = viewModel.previousPage()
}
