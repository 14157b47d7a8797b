/*
 * Renders one managed-app row of a lazy list. The item at the given index is paired with its
 * installed record and its pending-update record, both looked up by package name, and passed to
 * UpdateStatusRow with two click handlers.
 */
package dev.sollarel.ui.updates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate

internal class UpdatesManagedAppItemContent(
  private val items: List<*>,
  private val installedByPackage: Map<String, InstalledApp>,
  private val pendingByPackage: Map<String, PendingUpdate>,
  private val onOpen: (ManagedApp) -> Unit,
  private val onInstallPending: (String) -> Unit,
) {
  @Composable
  fun invoke(
    itemsScope: LazyItemScope,
    index: Int,
  ) {
    // Throws ClassCastException if the item at this index is not a ManagedApp, and throws if the
    // index is out of range.
    val managedApp = items[index] as ManagedApp
    val installedForPackage = installedByPackage[managedApp.packageName]
    val pendingForPackage = pendingByPackage[managedApp.packageName]
    // Keyed on the callback and the app, so the lambda is rebuilt only when one of them changes.
    val openApp = remember(onOpen, managedApp) {
      { onOpen(managedApp) }
    }
    // Installs the pending update if there is one, otherwise opens the app.
    val installOrOpen = remember(pendingForPackage, onInstallPending, onOpen, managedApp) {
      {
        if (pendingForPackage != null) {
          onInstallPending(pendingForPackage.packageName)
        } else {
          onOpen(managedApp)
        }
      }
    }
    UpdateStatusRow(
      managed = managedApp,
      installed = installedForPackage,
      pendingUpdate = pendingForPackage,
      onOpen = openApp,
      onAction = installOrOpen,
    )
  }
}
