/*
 * Returns the queue repository's pending updates in one suspending read.
 */
package dev.sollarel

import dev.sollarel.data.PendingUpdate
import dev.sollarel.updates.QueueRepository

internal suspend fun loadPendingUpdates(queueRepository: QueueRepository): List<PendingUpdate> =
    queueRepository.getPendingUpdates()
