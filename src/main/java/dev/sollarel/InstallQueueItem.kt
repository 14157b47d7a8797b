/*
 * Immutable value for one install-queue entry: its package, display label and current status, plus
 * optional download progress, error code and detail text.
 */
package dev.sollarel

import dev.sollarel.data.DownloadProgress
import dev.sollarel.updates.model.QueueErrorCode

data class InstallQueueItem(
    val id: String = "",
    val packageName: String,
    val label: String,
    val status: InstallQueueStatus,
    val progress: DownloadProgress? = null,
    val errorCode: QueueErrorCode? = null,
    val detail: String? = null,
)
