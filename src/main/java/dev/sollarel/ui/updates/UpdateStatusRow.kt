/*
 * Shows one managed app as a row in the updates list. PackageUiStateReducer turns the installed,
 * managed and pending-update data into a display model, and AppRow draws it, sending row taps to
 * onOpen.
 */
package dev.sollarel.ui.updates

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.ui.components.AppRow
import dev.sollarel.ui.components.PackageUiStateReducer

@Composable
fun UpdateStatusRow(
    managed: ManagedApp, 
    installed: InstalledApp?, 
    pendingUpdate: PendingUpdate?, 
    onOpen: () -> Unit, 
    onAction: () -> Unit, 
    modifier: Modifier = Modifier
) {
    val resources = LocalResources.current

    // Null installed or pendingUpdate values are passed through unchanged, and the reducer decides
    // how to show them; it runs again on every recomposition.
    val model = PackageUiStateReducer.reduce(
        installed = installed,
        managed = managed,
        pendingUpdate = pendingUpdate,
        resources = resources
    )
    
    // onAction is passed as onPrimaryActionClick, so AppRow's primary action is what triggers it.
    AppRow(
        state = model,
        onRowClick = onOpen,
        onPrimaryActionClick = onAction,
        modifier = modifier
    )
}
