/*
 * Exposes exportBackupJson as a no-argument function returning the view model's string.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class ExportBackupJson(
    private val viewModel: StoreViewModel,
) : () -> String {
    override fun invoke() = viewModel.exportBackupJson()
}
