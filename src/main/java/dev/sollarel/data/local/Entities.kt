/*
 * Plain row types for the update queue, its downloaded artifacts, its install sessions and the
 * catalog cache. A mapping turns a queue row into the snapshot type the rest of the app works
 * with. toSnapshot keeps the row's identity, state, progress and error fields. It leaves out
 * priority, position, signing digests, the GitHub references and the timestamps.
 */
package dev.sollarel.data.local

import dev.sollarel.data.ManagedSource
import dev.sollarel.updates.model.QueueErrorCode
import dev.sollarel.updates.model.QueueItemSnapshot
import dev.sollarel.updates.model.QueueState

/**
 * One row of update_queue. Until verification records the archive's identity, a GitHub row's
 * versionCode holds the id of the chosen release asset, and its packageName is the managed
 * package or the repository's owner/name.
 */
data class UpdateQueueEntity(
    val id: String,
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val source: ManagedSource,
    val state: QueueState,
    val priority: Int,
    val position: Long,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val errorCode: QueueErrorCode?,
    val errorDetail: String?,
    val signingDigests: String,
    val githubRepositoryOwner: String?,
    val githubRepositoryName: String?,
    val githubReleaseId: Long?,
    val createdAt: Long,
    val updatedAt: Long,
)

/**
 * versionCode is copied as it is, so an unverified GitHub row shows its release asset id as the
 * version code in the snapshot.
 */
fun UpdateQueueEntity.toSnapshot(): QueueItemSnapshot = QueueItemSnapshot(
    id = id,
    packageName = packageName,
    label = label,
    versionName = versionName,
    versionCode = versionCode,
    source = source,
    state = state,
    downloadedBytes = downloadedBytes,
    totalBytes = totalBytes,
    errorCode = errorCode,
    errorDetail = errorDetail,
)

data class UpdateArtifactEntity(
    val queueId: String,
    val path: String,
    val size: Long,
    val sourceHash: String?,
    val createdAt: Long,
    val lastAccessedAt: Long,
)

data class InstallSessionEntity(
    val queueId: String,
    val packageName: String,
    val sessionId: Int,
    val callbackToken: String,
    val state: String,
    val updatedAt: Long,
)

data class CatalogCategoryEntity(
    val slug: String,
    val title: String,
    val iconUrl: String?,
    val position: Int,
    val cachedAt: Long,
)

/**
 * Each row repeats its page's lastPage and cachedAt, so the rows of one slug and page are enough
 * to rebuild that page. position keeps the catalog's order within the page.
 */
data class CatalogAppEntity(
    val slug: String,
    val page: Int,
    val position: Int,
    val packageName: String,
    val name: String,
    val categoryLabel: String?,
    val iconUrl: String?,
    val rating: Double?,
    val lastPage: Int?,
    val cachedAt: Long,
)
