package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

/**
 * Each call reaches checkRoot; nothing here guards against overlapping runs.
 */
private class CheckRoot(
    private val viewModel: StoreViewModel
) : () -> Unit {
    // The returned Job is discarded.
    override fun invoke() {
        viewModel.checkRoot()
    }
}
