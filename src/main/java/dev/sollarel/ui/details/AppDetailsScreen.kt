/*
 * Renders the details page for one catalog app as a single scrolling column inside a scaffold
 * whose top bar has back and share actions. The screen only reads its arguments and reports taps
 * through the callbacks. The one piece of state it owns is the previewed screenshot, which the
 * screenshot items receive and the dialog at the end reads. The install area picks one primary
 * button from the pending update, the installed app and the catalog version, and disables install
 * and update while an operation or an in-flight queue item runs.
 */
package dev.sollarel.ui.details

import android.content.Intent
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import dev.sollarel.InstallQueueItem
import dev.sollarel.R
import dev.sollarel.data.InstalledApp
import dev.sollarel.data.PendingUpdate
import dev.sollarel.data.StoreApp
import dev.sollarel.isInFlight
import dev.sollarel.ui.components.AppIcon
import dev.sollarel.ui.components.Loading
import dev.sollarel.ui.components.OperationProgress
import dev.sollarel.ui.components.SectionHeader
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.details.ComposableSingletonsAppDetailsScreen as Labels

/**
 * One catalog app: its header, install, update, launch or the installer of a ready update,
 * screenshots with a full-size preview, the description and reviews.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDetailsScreen(
    app: StoreApp,
    installedApp: InstalledApp?,
    pendingUpdate: PendingUpdate?,
    rootAvailable: Boolean,
    operation: Boolean,
    queueItem: InstallQueueItem?,
    onBack: () -> Unit,
    onLaunch: (String) -> Unit,
    onOpenInstaller: (String) -> Unit,
    onInstall: () -> Unit,
) {
    val context = LocalContext.current
    // Holds the screenshot model shown in the preview dialog, or null when no dialog is open;
    // remember keeps it across recompositions but not across a configuration change.
    val previewState = remember { mutableStateOf<String?>(null) }
    // Resolved here because stringResource is composable and cannot be called inside the share
    // button's onClick lambda.
    val shareText = stringResource(R.string.details_share_text, app.name, app.packageName)
    Scaffold(
        topBar = {
            TopAppBar(
                title = Labels.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = Labels.backIcon) },
                actions = {
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText)
                        context.startActivity(Intent.createChooser(send, null))
                    }, content = Labels.shareIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = screenPadding, top = 4.dp, end = screenPadding, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Header line: listOfNotNull drops missing parts before joining with a middle dot, so
            // version "2.1" with rating 4.26 gives "2.1 · ★ 4.3", and with neither the line is
            // empty; the rating is formatted in the default locale.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(app.iconUrl, null, packageName = app.packageName, size = 72.dp)
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(app.name, style = MaterialTheme.typography.headlineSmall)
                        app.publisher?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                        Text(
                            listOfNotNull(app.versionName, app.rating?.let { "★ %.1f".format(it) }).joinToString(" · "),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            if (operation) item { Loading(stringResource(R.string.details_loading)) }
            // Progress appears only while the queue item's status passes isInFlight; any other
            // status shows nothing here.
            queueItem?.takeIf { it.status.isInFlight() }?.let { item { OperationProgress(it) } }
            item {
                // Busy covers both the caller's operation flag and an in-flight queue item; it
                // disables Install and Update but not the ready-update button.
                val busy = operation || queueItem?.status?.isInFlight() == true
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The first matching branch wins, so a pending update always shows the
                    // installer button. Otherwise Update needs a strictly higher catalog
                    // versionCode, e.g. catalog 42 over installed 40; at 42 against 42, or with an
                    // installed build newer than the catalog, no primary button is drawn.
                    when {
                        pendingUpdate != null -> Button(onClick = { onOpenInstaller(app.packageName) }) { Text(stringResource(R.string.details_install_ready)) }
                        installedApp != null && app.versionCode > installedApp.versionCode ->
                            Button(onClick = onInstall, enabled = !busy) { Text(stringResource(R.string.common_update)) }
                        installedApp == null -> Button(onClick = onInstall, enabled = !busy) { Text(stringResource(R.string.common_install)) }
                    }
                    // Open depends only on the app being installed, so it can sit beside any
                    // button above or stand alone.
                    if (installedApp != null) {
                        FilledTonalButton(onClick = { onLaunch(app.packageName) }, content = Labels.openLabel)
                    }
                }
            }
            if (rootAvailable) item { Text(stringResource(R.string.details_root_available), style = MaterialTheme.typography.labelMedium) }
            if (app.description.isNotBlank()) item { Text(app.description, style = MaterialTheme.typography.bodyMedium) }
            // Screenshots scroll in a nested LazyRow; ScreenshotItem receives previewState, the
            // state the dialog below reads to decide whether to show.
            if (app.screenshots.isNotEmpty()) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(
                            count = app.screenshots.size,
                            key = ScreenshotItemKey({ it }, app.screenshots),
                            contentType = ScreenshotContentType({ null }, app.screenshots),
                        ) { index -> ScreenshotItem(app.screenshots, app, previewState).invoke(this, index) }
                    }
                }
            }
            if (app.reviews.isNotEmpty()) {
                item { SectionHeader(stringResource(R.string.details_reviews, app.reviews.size)) }
                // Reviews become items of the outer column, keyed through ReviewItemKey with a
                // lambda joining author, date and the text's hashCode with colons.
                items(
                    count = app.reviews.size,
                    key = ReviewItemKey({ "${it.author}:${it.date}:${it.text.hashCode()}" }, app.reviews),
                    contentType = ReviewContentType({ null }, app.reviews),
                ) { index -> ReviewItemContent(app.reviews).invoke(this, index) }
            }
            // The source disclaimer is always the last item.
            item(content = Labels.sourceDisclaimer)
        }
    }
    // Drawn after the Scaffold so it overlays the screen while a screenshot is selected;
    // dismissing or pressing Close clears the state and removes it.
    previewState.value?.let { shot ->
        AlertDialog(
            onDismissRequest = { previewState.value = null },
            confirmButton = { TextButton(onClick = { previewState.value = null }, content = Labels.closeLabel) },
            text = {
                AsyncImage(
                    model = shot,
                    contentDescription = stringResource(R.string.common_screenshot, app.name),
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                )
            },
        )
    }
}
