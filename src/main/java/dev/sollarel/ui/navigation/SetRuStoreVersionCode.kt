/*
 * Forwards the given Long version code unchanged to setRuStoreVersionCode, as a one-argument
 * function.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class SetRuStoreVersionCode(
    private val viewModel: StoreViewModel,
) : (Long) -> Unit {
    override fun invoke(versionCode: Long) = viewModel.setRuStoreVersionCode(versionCode)
}
