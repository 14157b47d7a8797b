/*
 * Names the states that an install-queue entry's status can take.
 */
package dev.sollarel

enum class InstallQueueStatus {
    RESOLVING,
    QUEUED,
    DOWNLOADING,
    VERIFYING,
    READY,
    INSTALLING,
    COMPLETE,
    CANCELED,
    FAILED,
}
