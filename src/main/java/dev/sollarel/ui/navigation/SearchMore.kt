/*
 * Zero-argument callback; each call runs searchMore on the held StoreViewModel.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class SearchMore(
    private val viewModel: StoreViewModel
) : () -> Unit {
    override fun invoke() = viewModel.searchMore()
}
