/*
 * Passes a package name to the queue repository's remove; installQueued calls it after a
 * successful install.
 */
package dev.sollarel

import dev.sollarel.updates.QueueRepository

internal suspend fun removePendingUpdate(
    queueRepository: QueueRepository,
    packageName: String,
) {
    queueRepository.remove(packageName)
}
