/*
 * Callback receiving a StoreSettings value and passing it unchanged to viewModel.saveSettings,
 * returning nothing.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel
import dev.sollarel.data.StoreSettings

private class SaveSettings(
    private val viewModel: StoreViewModel
) : (StoreSettings) -> Unit {
    override fun invoke(settings: StoreSettings) = viewModel.saveSettings(settings)
}
