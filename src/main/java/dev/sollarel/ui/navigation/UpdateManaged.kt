/*
 * Callback receiving a ManagedApp and passing it unchanged to viewModel.updateManaged, returning
 * nothing.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.ManagedApp

private class UpdateManaged(
    private val viewModel: StoreViewModel
) : (ManagedApp) -> Unit {
    override fun invoke(app: ManagedApp) = viewModel.updateManaged(app)
}
