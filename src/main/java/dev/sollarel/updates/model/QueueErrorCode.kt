package dev.sollarel.updates.model

/**
 * Why a queue item failed; stored by name in update_queue.errorCode.
 */
enum class QueueErrorCode {
    NETWORK,
    HTTP,
    STORAGE,
    SIZE_MISMATCH,
    HASH_MISMATCH,
    INVALID_ARCHIVE,
    PACKAGE_MISMATCH,
    SIGNATURE_MISMATCH,
    INSTALL_FAILED,
    UNKNOWN,
}
