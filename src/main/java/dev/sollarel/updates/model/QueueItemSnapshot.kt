package dev.sollarel.updates.model

import dev.sollarel.data.ManagedSource

/** Read-only view of one update_queue row. */
data class QueueItemSnapshot(
    val id: String,
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val source: ManagedSource,
    val state: QueueState,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val errorCode: QueueErrorCode?,
    val errorDetail: String?,
)
