/*
 * Turns a StatusMessage into one localized status line. The code picks a string resource;
 * DOWNLOADING also uses the "percent", "downloaded" and "total" args when a percent is present. A
 * "detail" arg is appended after a colon, whatever the code.
 */
package dev.sollarel.localization

import android.content.Context
import dev.sollarel.R
import dev.sollarel.ui.components.StatusCode
import dev.sollarel.ui.components.StatusMessage

/** The status line for a [StatusMessage]; its args fill the text where the code has any. */
object StatusTextResolver {
    fun resolve(context: Context, status: StatusMessage): String {
        val args = status.args
        // The when is used as a value and has no else branch, so it must cover every StatusCode.
        // Adding a constant to StatusCode requires a branch here.
        val text = when (status.code) {
            StatusCode.CHECKING -> context.getString(R.string.status_checking)
            StatusCode.QUEUED -> context.getString(R.string.status_queued)
            // With a percent, the progress text is used, and a missing "downloaded" or "total"
            // fills in as empty text: percent "42" and downloaded "3 MB" with no total gives "42",
            // "3 MB" and "". Without a percent, the plain downloading text is used.
            StatusCode.DOWNLOADING -> args["percent"]?.let {
                context.getString(R.string.status_downloading_progress, it, args["downloaded"].orEmpty(), args["total"].orEmpty())
            } ?: context.getString(R.string.status_downloading)
            StatusCode.VERIFYING -> context.getString(R.string.status_verifying)
            StatusCode.READY_TO_INSTALL -> context.getString(R.string.status_ready)
            StatusCode.AWAITING_UNKNOWN_SOURCES_PERMISSION -> context.getString(R.string.status_unknown_sources)
            StatusCode.AWAITING_USER_CONFIRMATION -> context.getString(R.string.status_awaiting_confirmation)
            StatusCode.INSTALLING -> context.getString(R.string.status_installing)
            StatusCode.FAILED_NETWORK -> context.getString(R.string.status_failed_network)
            StatusCode.FAILED_STORAGE -> context.getString(R.string.status_failed_storage)
            StatusCode.FAILED_SIGNATURE -> context.getString(R.string.status_failed_signature)
            StatusCode.FAILED_GENERIC -> context.getString(R.string.status_failed)
            StatusCode.CANCELLED -> context.getString(R.string.status_cancelled)
            StatusCode.SKIPPED -> context.getString(R.string.status_skipped)
            StatusCode.OFFER_NEXT -> context.getString(R.string.status_update_available)
            StatusCode.INSTALLED -> context.getString(R.string.status_installed)
            StatusCode.NOT_INSTALLED -> context.getString(R.string.status_not_installed)
        }
        // For example, the text "Failed" with detail "timeout" becomes "Failed: timeout"; with no
        // detail the text is returned unchanged.
        return args["detail"]?.let { "$text: $it" } ?: text
    }
}
