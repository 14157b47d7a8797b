package dev.sollarel.updates.model

/**
 * Stored by name in update_queue.state, so renaming an entry orphans the rows that hold it.
 */
enum class QueueState {
    AVAILABLE,
    CHECKING,
    DOWNLOADING,
    VERIFYING,
    READY_TO_INSTALL,
    AWAITING_UNKNOWN_SOURCES_PERMISSION,
    AWAITING_USER_CONFIRMATION,
    INSTALLING,
    INSTALLED,
    OFFER_NEXT,
    CANCELED,
    SKIPPED,
    FAILED,
}
