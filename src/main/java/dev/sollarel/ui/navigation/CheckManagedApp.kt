/*
 * Function object that hands each ManagedApp it receives to viewModel.checkManagedApp, returning
 * nothing.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.ManagedApp

private class CheckManagedApp(
    private val viewModel: StoreViewModel
) : (ManagedApp) -> Unit {
    override fun invoke(app: ManagedApp) = viewModel.checkManagedApp(app)
}
