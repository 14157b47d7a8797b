package dev.sollarel.ui.navigation

import android.net.Uri
import dev.sollarel.StoreViewModel

/**
 * Invoking it forwards the Uri unchanged to exportBackupToUri on the held view model.
 */
internal class ExportBackupToUri(
    private val viewModel: StoreViewModel,
) : (Uri) -> Unit {
    // The returned Job is dropped; callers only need the side effect.
    override fun invoke(uri: Uri) {
        viewModel.exportBackupToUri(uri)
    }
}
