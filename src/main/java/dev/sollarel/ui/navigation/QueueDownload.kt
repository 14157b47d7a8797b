/*
 * Callback taking a package name and forwarding it unchanged to viewModel.queueDownload.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class QueueDownload(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.queueDownload(packageName)
}
