/*
 * Forwards the JSON text and the includeManaged flag, unchanged and in order, to
 * restoreBackupJson.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class RestoreBackupJson(
    private val viewModel: StoreViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(json: String, includeManaged: Boolean) = viewModel.restoreBackupJson(json, includeManaged)
}
