package dev.sollarel.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.sollarel.R
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.ui.components.AppIcon
import dev.sollarel.ui.components.SourceLabel
import dev.sollarel.ui.components.WyCard

/**
 * Kept as one top-level value, so every row passes the same lambda instead of creating one per
 * composition. The RowScope receiver matches a Material3 button's content slot.
 */
private val updateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_update), maxLines = 1) }

/**
 * Limited to one line so the compact action button never wraps.
 */
private val openLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_open), maxLines = 1) }

private val adoptConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_adopt_confirm)) }

private val openPageLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.library_open_page)) }

private val checkLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_check)) }

private val removeLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.library_remove)) }

private val uninstallConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_uninstall_confirm)) }

/**
 * One installed app. Unmanaged apps offer to be managed; managed ones show their source, the
 * auto-install switch, force update, check, the package-mismatch choice and stop managing.
 */
@Composable
fun LibraryAppRow(
    installed: InstalledApp,
    managed: ManagedApp?,
    pending: PendingUpdate?,
    onAdopt: (InstalledApp) -> Unit,
    onToggleAuto: (ManagedApp) -> Unit,
    onEditForce: (ManagedApp) -> Unit,
    onStopManaging: (InstalledApp) -> Unit,
    onRequestUninstall: (InstalledApp) -> Unit,
    onConfirmPackageMisMatch: (ManagedApp) -> Unit,
    onDismissPackageMisMatch: (ManagedApp) -> Unit,
    onOpenManaged: (ManagedApp) -> Unit,
    onOpenInstaller: (String) -> Unit,
    onCheckApp: (ManagedApp) -> Unit,
    onLaunch: (String) -> Unit,
) {
    WyCard(Modifier.fillMaxWidth(), onClick = managed?.let { { onOpenManaged(it) } }) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(null, null, packageName = installed.packageName, size = 40.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(installed.label, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        "${installed.versionName.orEmpty()} · ${installed.packageName}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                managed?.let { SourceLabel(it.source.displayName) }
            }
            managed?.mismatchedPackageName?.let { delivered ->
                Text(stringResource(R.string.library_package_mismatch, delivered), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onConfirmPackageMisMatch(managed) }) { Text(stringResource(R.string.library_mismatch_confirm)) }
                    TextButton(onClick = { onDismissPackageMisMatch(managed) }) { Text(stringResource(R.string.library_mismatch_dismiss)) }
                }
            }
            if (managed != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.library_auto_install), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = managed.autoInstall, onCheckedChange = { onToggleAuto(managed) })
                }
                if (managed.forceUpdate) Text(stringResource(R.string.library_force_pending), style = MaterialTheme.typography.labelMedium)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (pending != null) Button(onClick = { onOpenInstaller(pending.packageName) }, content = updateLabel)
                FilledTonalButton(onClick = { onLaunch(installed.packageName) }, content = openLabel)
                if (managed == null) {
                    OutlinedButton(onClick = { onAdopt(installed) }, content = adoptConfirmLabel)
                } else {
                    OutlinedButton(onClick = { onOpenManaged(managed) }, content = openPageLabel)
                    TextButton(onClick = { onCheckApp(managed) }, content = checkLabel)
                    TextButton(onClick = { onEditForce(managed) }) { Text(stringResource(R.string.library_force_update)) }
                    TextButton(onClick = { onStopManaging(installed) }, content = removeLabel)
                }
                TextButton(onClick = { onRequestUninstall(installed) }, content = uninstallConfirmLabel)
            }
        }
    }
}
