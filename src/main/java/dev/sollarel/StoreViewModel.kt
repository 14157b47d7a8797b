package dev.sollarel

import dev.sollarel.updates.model.QueueState

/**
 * The when is exhaustive, so a new QueueState fails to compile until it is mapped.
 */
fun QueueState.toInstallQueueStatus(): InstallQueueStatus = when (this) {
    QueueState.AVAILABLE,
    QueueState.CHECKING -> InstallQueueStatus.QUEUED
    QueueState.DOWNLOADING -> InstallQueueStatus.DOWNLOADING
    QueueState.VERIFYING -> InstallQueueStatus.VERIFYING
    // Both permission waits count as READY, so they occupy the queue without being in flight.
    QueueState.READY_TO_INSTALL,
    QueueState.AWAITING_UNKNOWN_SOURCES_PERMISSION,
    QueueState.AWAITING_USER_CONFIRMATION -> InstallQueueStatus.READY
    QueueState.INSTALLING -> InstallQueueStatus.INSTALLING
    // OFFER_NEXT counts as COMPLETE.
    QueueState.INSTALLED,
    QueueState.OFFER_NEXT -> InstallQueueStatus.COMPLETE
    // SKIPPED is shown as CANCELED.
    QueueState.CANCELED,
    QueueState.SKIPPED -> InstallQueueStatus.CANCELED
    QueueState.FAILED -> InstallQueueStatus.FAILED
}

/**
 * Whether this status represents an install actively in flight. READY, COMPLETE,
 * CANCELED, and FAILED are terminal/waiting states and return false.
 */
fun InstallQueueStatus.isInFlight(): Boolean = when (this) {
    InstallQueueStatus.RESOLVING,
    InstallQueueStatus.QUEUED,
    InstallQueueStatus.DOWNLOADING,
    InstallQueueStatus.VERIFYING,
    InstallQueueStatus.INSTALLING -> true
    InstallQueueStatus.READY,
    InstallQueueStatus.COMPLETE,
    InstallQueueStatus.CANCELED,
    InstallQueueStatus.FAILED -> false
}

/**
 * Whether this status still occupies the install queue: any in-flight status, or READY.
 */
val InstallQueueStatus.occupiesQueue: Boolean
    get() = isInFlight() || this == InstallQueueStatus.READY
