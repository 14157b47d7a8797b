/*
 * Callback taking a package name and forwarding it unchanged to viewModel.quickInstall.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

private class QuickInstall(
    private val viewModel: StoreViewModel
) : (String) -> Unit {
    override fun invoke(packageName: String) = viewModel.quickInstall(packageName)
}
