package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

/**
 * Forwards both arguments unchanged and in order; restoreBackupJson defines what the Boolean
 * means.
 */
internal class RestoreBackupJson(
    private val viewModel: StoreViewModel,
) : (String, Boolean) -> Unit {
    override fun invoke(p1: String, p2: Boolean) = viewModel.restoreBackupJson(p1, p2)
}
