/*
 * Renders one store app row of a lazy list by index. It finds the installed record and install
 * queue entry that share the app's package name, then hands all three, with the callbacks, to
 * SearchCard.
 */
package dev.sollarel.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import dev.sollarel.InstallQueueItem
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.StoreApp

internal class SearchAppContent(
  private val items: List<StoreApp>,
  private val installed: List<InstalledApp>,
  private val queue: List<InstallQueueItem>,
  private val onOpen: (StoreApp) -> Unit,
  private val onQuickInstall: (StoreApp) -> Unit,
  private val onLaunch: (String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val app = items[index]
    // Each row scans the lists linearly, and the first match wins. Null means no record with that
    // package name exists.
    val installedApp = installed
        .firstOrNull(
          predicate = { `it`: InstalledApp ->
            `it`.packageName == app.packageName
          }
        )
    val queueItem = queue
        .firstOrNull(
          predicate = { `it`: InstallQueueItem ->
            `it`.packageName == app.packageName
          }
        )
    SearchCard(
      app = app,
      installedApp = installedApp,
      queueItem = queueItem,
      onOpen = onOpen,
      onQuickInstall = onQuickInstall,
      onLaunch = onLaunch
    )
  }
}
