package dev.sollarel

import dev.sollarel.selfupdate.SelfUpdateStatus

/**
 * Enqueue the currently-available Sollarel self-update into the install queue.
 */
internal suspend fun StoreViewModel.enqueueSelfUpdate(available: SelfUpdateStatus.Available): String =
    selfUpdateChecker.enqueue(available.release)
