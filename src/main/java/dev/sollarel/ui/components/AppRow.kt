/*
 * Renders one package entry as a clickable card driven entirely by a PackageUiState and three
 * click callbacks. AppRow builds a top row of icon, text column and primary button, then adds a
 * status line, transfer progress and a secondary text button below it, each only when the state
 * calls for it. PrimaryActionButton turns the PrimaryAction value into a labelled button of the
 * matching style. Taps on the card go to onRowClick, and taps on the buttons go to their own
 * handlers. The card's accessibility text is merged from its children and replaced by one summary
 * description.
 */
package dev.sollarel.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.sollarel.R
import dev.sollarel.localization.StatusTextResolver

// Status codes for which the row shows a resolved status line.
private val REPORTED_STATES = setOf(
    StatusCode.CHECKING,
    StatusCode.QUEUED, StatusCode.DOWNLOADING, StatusCode.VERIFYING, StatusCode.READY_TO_INSTALL,
    StatusCode.AWAITING_UNKNOWN_SOURCES_PERMISSION, StatusCode.AWAITING_USER_CONFIRMATION,
    StatusCode.INSTALLING, StatusCode.FAILED_NETWORK, StatusCode.FAILED_STORAGE, StatusCode.FAILED_SIGNATURE,
    StatusCode.FAILED_GENERIC, StatusCode.CANCELLED,
)

/**
 * One app row for the package list: icon, label, version, source, package name, primary action,
 * status line, transfer progress and an optional secondary action.
 */
@Composable
fun AppRow(
    state: PackageUiState,
    onRowClick: () -> Unit,
    onPrimaryActionClick: () -> Unit,
    onSecondaryActionClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Keyed on state, so the semantics block is rebuilt only when a different state arrives. The
    // values are read before the lambda is built, so the description matches that state. For
    // example, label "Maps" with a null version gives "Maps, , " followed by the status code.
    val semRow = remember<SemanticsPropertyReceiver.() -> Unit>(state) {
        val labelVal = state.label
        val versionVal = state.versionName ?: ""
        val codeVal = state.status.code
        {
            contentDescription = "$labelVal, $versionVal, $codeVal"
        }
    }
    // With mergeDescendants the child texts and buttons join the card's single accessibility node,
    // which carries the summary description set above.
    WyCard(modifier.fillMaxWidth().semantics(mergeDescendants = true, properties = semRow), onClick = onRowClick) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(state.iconUrl, null, packageName = state.packageName)
                Spacer(Modifier.width(12.dp))
                // The weight lets this column take whatever width the icon and button leave, so
                // long label, version and package texts are ellipsized instead of pushing the
                // button out of the row.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(state.label, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A null version shows a dash here, while the accessibility description
                        // uses an empty string for the same case.
                        Text(state.versionName ?: "—", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The source chip appears only when sourceLabel is non-null.
                        state.sourceLabel?.let { SourceLabel(it.sourceDisplayName()) }
                    }
                    Text(state.packageName, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The spacer sits inside this check, so a row without a primary action has no
                // trailing gap.
                if (state.primaryAction != PrimaryAction.None) {
                    Spacer(Modifier.width(10.dp))
                    PrimaryActionButton(state.primaryAction, onPrimaryActionClick)
                }
            }
            // The status line is shown only for the codes in REPORTED_STATES; failures use the error color.
            val status = state.status
            if (status.code in REPORTED_STATES) {
                // The context is read only inside this branch, where the resolver needs it to look
                // up the text for the status.
                val ctx = LocalContext.current
                Text(
                    StatusTextResolver.resolve(ctx, status),
                    color = when (status.code) {
                        // Only these four failure codes take the error color; CANCELLED and every
                        // in-progress code use the primary color.
                        StatusCode.FAILED_NETWORK, StatusCode.FAILED_STORAGE, StatusCode.FAILED_SIGNATURE,
                        StatusCode.FAILED_GENERIC -> MaterialTheme.colorScheme.error
                        else -> MaterialTheme.colorScheme.primary
                    },
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Either value alone is enough to show the progress bar, so TransferProgress may
            // receive a null fraction or null text.
            if (state.progressFraction != null || state.progressText != null) TransferProgress(state.progressFraction, state.progressText)
            // The secondary action is shown only when there is one and a handler for it.
            if (state.secondaryAction != null && state.secondaryAction != SecondaryAction.None && onSecondaryActionClick != null) {
                // End alignment pushes the secondary button to the right edge, below the status
                // and progress.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    TextButton(
                        onClick = onSecondaryActionClick,
                        modifier = Modifier.defaultMinSize(minWidth = 48.dp, minHeight = 40.dp),
                    ) {
                        // Only CheckUpdate and Cancel have labels here; any other secondary action
                        // gets an empty label.
                        val label = when (state.secondaryAction) {
                            SecondaryAction.CheckUpdate -> stringResource(R.string.common_check)
                            SecondaryAction.Cancel -> stringResource(R.string.common_cancel)
                            else -> ""
                        }
                        Text(label)
                    }
                }
            }
        }
    }
}

// The label sets the button width; a 76.dp floor keeps the primary actions aligned.
@Composable
private fun PrimaryActionButton(action: PrimaryAction, onClick: () -> Unit) {
    // Every button variant shares this modifier, giving each the same 76.dp minimum width and
    // 40.dp minimum height.
    val btnModifier = Modifier.defaultMinSize(minWidth = 76.dp, minHeight = 40.dp)
    when (action) {
        // Install, Update, Resume, Retry and AwaitingAction use the filled Button, while Open,
        // Pause and Installing use the tonal style.
        PrimaryAction.Install -> Button(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.product_action_install)) }
        PrimaryAction.Update -> Button(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.product_action_update)) }
        PrimaryAction.Resume -> Button(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_resume)) }
        PrimaryAction.Retry -> Button(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_retry)) }
        PrimaryAction.AwaitingAction -> Button(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_continue)) }
        PrimaryAction.Open -> FilledTonalButton(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_open)) }
        PrimaryAction.Pause -> FilledTonalButton(onClick, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_pause)) }
        // Installing shows a disabled button with a no-op click, so onClick is never invoked while
        // an install runs.
        PrimaryAction.Installing -> FilledTonalButton({}, enabled = false, contentPadding = ButtonDefaults.ContentPadding, modifier = btnModifier) { Text(stringResource(R.string.common_progress)) }
        // Draws nothing, though AppRow already skips this call for None.
        PrimaryAction.None -> {}
    }
}
