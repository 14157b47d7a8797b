/*
 * Exposes the view model's checkSelfUpdate call as a plain no-argument function.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class CheckSelfUpdate(
    private val viewModel: StoreViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.checkSelfUpdate()
}
