/*
 * Callback taking a package name and forwarding it unchanged to viewModel.queueCancel.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class QueueCancel(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.queueCancel(packageName)
}
