/*
 * Renders one install-queue entry of a lazy list as a QueueItemCard. Each of the four id-taking
 * callbacks is bound to the entry's id.
 */
package dev.sollarel.ui.updates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import dev.sollarel.InstallQueueItem

internal class UpdatesQueueItemContent(
  private val items: List<*>,
  private val onQueueRetry: (String) -> Unit,
  private val onQueueCancel: (String) -> Unit,
  private val onQueueSkip: (String) -> Unit,
  private val onQueueDownload: (String) -> Unit,
) {
  @Composable
  fun invoke(
    itemsScope: LazyItemScope,
    index: Int,
  ) {
    // Throws ClassCastException if the item at this index is not an InstallQueueItem.
    val item = items[index] as InstallQueueItem
    // Each lambda is remembered with its callback and item as keys, so a new item or a new
    // callback yields a fresh lambda.
    val retry = remember(onQueueRetry, item) {
      { onQueueRetry(item.id) }
    }
    val cancel = remember(onQueueCancel, item) {
      { onQueueCancel(item.id) }
    }
    val skip = remember(onQueueSkip, item) {
      { onQueueSkip(item.id) }
    }
    val download = remember(onQueueDownload, item) {
      { onQueueDownload(item.id) }
    }
    QueueItemCard(
      item = item,
      onRetry = retry,
      onCancel = cancel,
      onSkip = skip,
      onDownload = download,
    )
  }
}
