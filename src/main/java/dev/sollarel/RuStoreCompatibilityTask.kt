/*
 * Immutable value holding a task's status as a plain string, with optional detail and download
 * progress.
 */
package dev.sollarel

import dev.sollarel.data.DownloadProgress

data class RuStoreCompatibilityTask(
    val status: String,
    val detail: String? = null,
    val progress: DownloadProgress? = null,
) {
    /**
     * Known status strings, though the constructor does not limit status to them.
     */
    companion object {
        const val DOWNLOADING = "downloading"
        const val VERIFYING = "verifying"
        const val VERIFIED = "verified"
        const val FAILED = "failed"
    }
}
