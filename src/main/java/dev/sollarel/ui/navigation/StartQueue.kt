/*
 * Zero-argument callback; each call runs startQueue on the held StoreViewModel.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class StartQueue(
    private val viewModel: StoreViewModel
) : () -> Unit {
    override fun invoke() = viewModel.startQueue()
}
