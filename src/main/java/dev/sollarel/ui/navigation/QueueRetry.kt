/*
 * Callback taking a package name and forwarding it unchanged to viewModel.queueRetry.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class QueueRetry(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.queueRetry(packageName)
}
