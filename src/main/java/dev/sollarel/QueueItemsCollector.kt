/*
 * Turns each emitted list of queue snapshots into install-queue items for display and replaces the
 * view model's installQueue field with them. Each snapshot's queue state is mapped to a display
 * status by toInstallQueueStatus. Download progress is attached only while the item is downloading
 * and its total size is known.
 */
package dev.sollarel

import dev.sollarel.data.DownloadProgress
import dev.sollarel.updates.model.QueueItemSnapshot
import dev.sollarel.updates.model.QueueState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Named [kotlinx.coroutines.flow.FlowCollector] for collecting flow of [List] of [QueueItemSnapshot].
 */
internal class QueueItemsCollector(private val viewModel: StoreViewModel) :
    FlowCollector<List<QueueItemSnapshot>> {
    override suspend fun emit(value: List<QueueItemSnapshot>) {
        val installQueue = value.map { item: QueueItemSnapshot ->
            InstallQueueItem(
                id = item.id,
                packageName = item.packageName,
                label = item.label,
                status = item.state.toInstallQueueStatus(),
                progress = if (
                    item.totalBytes > 0 &&
                    item.state == QueueState.DOWNLOADING
                ) {
                    // Progress covers a single artifact, so index and count are both 1; e.g. a
                    // snapshot at 300 of 1000 bytes yields DownloadProgress(300, 1000, 1, 1).
                    DownloadProgress(
                        downloadedBytes = item.downloadedBytes,
                        totalBytes = item.totalBytes,
                        artifactIndex = 1,
                        artifactCount = 1,
                    )
                } else {
                    null
                },
                errorCode = item.errorCode,
                detail = item.errorDetail,
            )
        }
        // The whole list is replaced on each emission, so items gone from the queue also leave the
        // state.
        viewModel._state.update { it.copy(installQueue = installQueue) }
    }
}
