/*
 * Callback taking a package name and forwarding it unchanged to viewModel.queueSkip.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class QueueSkip(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.queueSkip(packageName)
}
