package dev.sollarel

import android.content.Context

import dev.sollarel.updates.PendingUpdateNotifier

/**
 * Recompute the update-available notification from the persisted pending-update set.
 */
internal suspend fun refreshPendingUpdateNotifier(application: Context) {
    // A new notifier is built on each call. Nothing is cached between calls.
    PendingUpdateNotifier(application).refresh()
}
