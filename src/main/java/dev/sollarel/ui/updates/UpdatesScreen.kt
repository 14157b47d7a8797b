/*
 * Renders the updates screen as one scrolling list built from the lists and callbacks passed in by
 * the caller. UpdatesScreen first derives remembered lookups: installed apps by package, managed
 * apps sorted by recency, pending updates by package, and the visible slice of the install queue.
 * It then emits sections in a fixed order: intro text, the active check, the last check summary,
 * the queue, pending installs, and then either the managed apps or an empty state. The cards hold
 * no state of their own and report user actions upward through callbacks keyed by queue id or
 * package name.
 */
package dev.sollarel.ui.updates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.InstallQueueItem
import dev.sollarel.InstallQueueStatus
import dev.sollarel.R
import dev.sollarel.UpdateCheckTask
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.ManagedApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.UpdateCheckSummary
import dev.sollarel.ui.components.EmptyState
import dev.sollarel.ui.components.SectionHeader
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.queueStatusLabel
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.library.UpdateCheckStatusCard
import java.text.DateFormat
import java.util.Date

/**
 * Updates: the running update check, the last check's summary, the install queue,
 * downloaded updates waiting for install confirmation, and the managed apps sorted
 * by their most recent update.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdatesScreen(
    modifier: Modifier = Modifier,
    managed: List<ManagedApp>,
    installed: List<InstalledApp>,
    pendingUpdates: List<PendingUpdate>,
    updateCheckTask: UpdateCheckTask?,
    lastUpdateCheck: UpdateCheckSummary?,
    queue: List<InstallQueueItem> = emptyList(),
    onOpen: (ManagedApp) -> Unit,
    onInstallPending: (String) -> Unit,
    onQueueRetry: (String) -> Unit = {},
    onQueueCancel: (String) -> Unit = {},
    onQueueSkip: (String) -> Unit = {},
    onQueueDownload: (String) -> Unit = {},
    onStartQueue: () -> Unit = {},
) {
    // Derived lookups, remembered against their source lists.
    val installedByPackage =
        androidx.compose.runtime.remember(installed) { installed.associateBy { it.packageName } }
    // Each app is sorted by the installed lastUpdateTime if one exists, otherwise by the managed
    // lastUpdatedAt, otherwise by 0. For example, A installed at 500, B not installed with
    // lastUpdatedAt 900, and C with neither sort as B, A, C. The sort is stable, so ties keep
    // their order from managed. Keying on installedByPackage means the sort is recomputed only
    // when installed changes.
    val sorted =
        androidx.compose.runtime.remember(managed, installedByPackage) {
            managed.sortedByDescending {
                installedByPackage[it.packageName]?.lastUpdateTime
                    ?: it.lastUpdatedAt
                    ?: 0L
            }
        }
    // If two pending updates share a package name, associateBy keeps the later one. This map is
    // only passed on to the managed-app rows.
    val pendingByPackage =
        androidx.compose.runtime.remember(pendingUpdates) {
            pendingUpdates.associateBy { it.packageName }
        }
    // Rebuild the queue slice only when the queue list changes.
    val queueItems =
        androidx.compose.runtime.remember(queue) {
            // Only these six statuses appear on this screen. Items with any other status are
            // dropped from both the section count and the cards.
            queue.filter {
                when (it.status) {
                    InstallQueueStatus.DOWNLOADING,
                    InstallQueueStatus.VERIFYING,
                    InstallQueueStatus.RESOLVING,
                    InstallQueueStatus.QUEUED,
                    InstallQueueStatus.CANCELED,
                    InstallQueueStatus.FAILED,
                    -> true
                    else -> false
                }
            }
        }
    // Each section adds items only when it has data, so an empty section leaves no header behind.
    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { Text("Updates") }) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The intro text is always the first item, even when every other section is empty.
            item {
                Text(
                    "Updates are fetched and verified in the background, then shown here for confirmation.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The status card appears only while the task reports itself as active. A null or
            // inactive task adds nothing.
            updateCheckTask?.takeIf { it.active }?.let { item { UpdateCheckStatusCard(it) } }
            lastUpdateCheck?.let { item { LastUpdateCheckCard(it) } }
            // Queue items that are still in progress, cancelled or failed.
            if (queueItems.isNotEmpty()) {
                // The header count is the size of the filtered slice, not of the full queue. The
                // Start action needs at least one QUEUED item; otherwise both the label and the
                // handler are passed as null.
                item {
                    val hasStartable = queueItems.any { it.status == InstallQueueStatus.QUEUED }
                    SectionHeader(
                        title = stringResource(R.string.updates_queue_title, queueItems.size),
                        actionLabel = if (hasStartable) stringResource(R.string.updates_queue_start) else null,
                        onAction = onStartQueue.takeIf { hasStartable },
                    )
                }
                // Keys must be unique within the whole LazyColumn. The "queue:" and "pending:"
                // prefixes keep ids from one section from clashing with keys from another, so
                // queue ids must themselves be unique.
                items(
                    queueItems,
                    key = { "queue:${it.id}" },
                ) {
                    QueueItemCard(
                        it,
                        onRetry = { onQueueRetry(it.id) },
                        onCancel = { onQueueCancel(it.id) },
                        onSkip = { onQueueSkip(it.id) },
                        onDownload = { onQueueDownload(it.id) },
                    )
                }
            }
            // Downloaded updates waiting for the operator to confirm the install.
            if (pendingUpdates.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.updates_ready_title, pendingUpdates.size)) }
                // Pending rows are keyed by package name, so two pending updates for the same
                // package would give duplicate keys.
                items(pendingUpdates, key = { "pending:${it.packageName}" }) {
                    PendingUpdateCard(it, onInstallPending)
                }
            }
            if (sorted.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.updates_managed_title, sorted.size))
                }
                // Rows are emitted by index, with the package name as key.
                // UpdatesManagedAppItemContent receives the same sorted list and lookups, and its
                // result is invoked with the item scope and the row index.
                items(sorted.size, key = { sorted[it].packageName }) { index ->
                    UpdatesManagedAppItemContent(sorted, installedByPackage, pendingByPackage, onOpen, onInstallPending).invoke(this, index)
                }
            } else if (pendingUpdates.isEmpty()) {
                // The empty state depends only on managed and pending being empty, so it can still
                // appear below a non-empty queue section.
                item { EmptyState(title = "No managed apps", message = "Add a catalog above to check it against a store.") }
            }
        }
    }
}

/**
 * A downloaded update waiting for the operator to confirm the install.
 */
@Composable
fun PendingUpdateCard(update: PendingUpdate, onInstallPending: (String) -> Unit) {
    // Primary container colours set this card apart from queue and managed rows.
    WyCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    update.label,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                )
                Text(
                    stringResource(R.string.updates_downloaded_version, update.versionName),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                )
                Text(
                    stringResource(R.string.updates_needs_confirmation),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f),
                )
            }
            Spacer(Modifier.width(10.dp))
            // The button's colours are the card's colours swapped, which makes Install the
            // strongest element. Clicking it passes only the package name back to the caller.
            Button(
                onClick = { onInstallPending(update.packageName) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    contentColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            ) { Text("Install") }
        }
    }
}

/**
 * Shows a finished update check. The title depends on whether the check was started manually,
 * followed by the finish time, the detail text, and a counts line.
 */
@Composable
fun LastUpdateCheckCard(summary: UpdateCheckSummary) {
    WyCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = stringResource(
                    if (summary.manual) R.string.updates_last_check_manual else R.string.updates_last_check_background,
                ),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                formatCheckTime(summary.finishedAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(summary.detail, style = MaterialTheme.typography.bodySmall)
            // A check with a total of zero shows no counts line, only the title, time and detail.
            if (summary.total > 0) {
                Text(
                    stringResource(
                        R.string.updates_check_counts,
                        summary.checked,
                        summary.total,
                        summary.updates,
                        summary.problems,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Treats time as milliseconds since the epoch, as java.util.Date does. It formats a medium date
 * with a short time, using the default locale and time zone of the JVM.
 */
fun formatCheckTime(time: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))

/**
 * One queue item. Failed or cancelled items offer Retry; queued items offer Skip and
 * Download; anything else offers Skip and Remove.
 */
@Composable
fun QueueItemCard(
    item: InstallQueueItem,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    onSkip: () -> Unit,
    onDownload: () -> Unit = {},
) {
    // Both FAILED and CANCELED count as terminal here, and this flag alone decides whether the
    // Retry branch below is taken.
    val terminalFailure =
        item.status == InstallQueueStatus.FAILED || item.status == InstallQueueStatus.CANCELED
    WyCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = when (item.status) {
            // Only FAILED gets error colours. A CANCELED item uses the neutral container but still
            // offers Retry.
            InstallQueueStatus.FAILED -> MaterialTheme.colorScheme.errorContainer
            else -> MaterialTheme.colorScheme.surfaceContainerHigh
        },
    ) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // ifBlank also treats a label made only of whitespace as missing and shows the package
            // name instead.
            Text(
                item.label.ifBlank { item.packageName },
                style = MaterialTheme.typography.titleSmall,
            )
            // Only FAILED switches the status text to the error colour; every other status uses
            // the muted variant.
            Text(
                queueStatusLabel(item),
                style = MaterialTheme.typography.bodySmall,
                color = if (item.status == InstallQueueStatus.FAILED) {
                    MaterialTheme.colorScheme.onErrorContainer
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            // With no progress, or a total of zero or less, no bar is drawn at all, not even an
            // indeterminate one. The fraction is passed as a lambda, so it is read when the bar
            // draws.
            item.progress?.takeIf { it.totalBytes > 0 }?.let { progress ->
                // Determinate progress only when the total size is known.
                LinearProgressIndicator(
                    progress = { progress.fraction },
                    modifier = Modifier.fillMaxWidth().clip(MaterialTheme.shapes.extraSmall),
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Branches are checked in order, so terminal failures never reach the QUEUED case.
                // Given the UpdatesScreen filter, the else branch there covers DOWNLOADING,
                // VERIFYING and RESOLVING.
                when {
                    terminalFailure -> {
                        Button(onClick = onRetry) { Text("Retry") }
                    }
                    // Queued items can be started one at a time with Download, as well as all
                    // together through the section's Start action.
                    item.status == InstallQueueStatus.QUEUED -> {
                        TextButton(onClick = onSkip) { Text("Skip") }
                        Spacer(Modifier.width(4.dp))
                        Button(onClick = onDownload) { Text(stringResource(R.string.updates_queue_download)) }
                    }
                    else -> {
                        TextButton(onClick = onSkip) { Text("Skip") }
                        Spacer(Modifier.width(4.dp))
                        // The Remove button calls onCancel, which UpdatesScreen maps to
                        // onQueueCancel with the item id.
                        OutlinedButton(onClick = onCancel) { Text(stringResource(R.string.updates_queue_remove)) }
                    }
                }
            }
        }
    }
}
