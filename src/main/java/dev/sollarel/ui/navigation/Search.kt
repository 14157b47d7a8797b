/*
 * Callback taking a query string and passing it unchanged to viewModel.search.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class Search(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.search(query)
}
