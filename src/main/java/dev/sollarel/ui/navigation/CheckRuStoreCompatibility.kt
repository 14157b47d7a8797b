/*
 * Zero-argument callback; each call runs checkRuStoreCompatibility on the StoreViewModel supplied
 * at construction.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class CheckRuStoreCompatibility(
    private val viewModel: StoreViewModel
) : () -> Unit {
    override fun invoke() = viewModel.checkRuStoreCompatibility()
}
