/*
 * Exposes the view model's installSelfUpdate call as a plain no-argument function.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class InstallSelfUpdate(
    private val viewModel: StoreViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.installSelfUpdate()
}
