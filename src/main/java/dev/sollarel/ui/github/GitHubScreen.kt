/*
 * Renders a screen where the user types a GitHub repository address, picks a saved repository,
 * browses a catalog and sees the active repository's releases. GitHubScreen keeps only the typed
 * address as local state. Loading state, releases, catalog entries and install progress all come
 * in as parameters, and every user action goes back out through the onLoad, onOpen,
 * onOpenCatalogEntry and onRemove callbacks. So the caller fetches the data and recomposes the
 * screen with the results. Each release becomes a GitHubReleaseCard, which sends taps to the same
 * onOpen callback.
 */
package dev.sollarel.ui.github

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.sollarel.InstallQueueItem
import dev.sollarel.R
import dev.sollarel.data.GitHubCatalogEntry
import dev.sollarel.data.GitHubRelease
import dev.sollarel.data.GitHubRepository
import dev.sollarel.ui.components.CategoryPill
import dev.sollarel.ui.components.OperationProgress
import dev.sollarel.ui.components.SectionHeader
import dev.sollarel.ui.components.WyCard
import dev.sollarel.ui.components.screenPadding
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.GitHubTopBar
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.GitHubHeader
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.UrlLabel
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.UrlPlaceholder
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.InstallButtonLabel
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.CatalogHeader
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.LoadingIndicator
import dev.sollarel.ui.github.`ComposableSingletons$GitHubScreenKt`.EmptyCatalogHint
import dev.sollarel.ui.search.GitHubCatalogCard

@Composable
fun GitHubScreen(
    modifier: Modifier = Modifier,
    repositories: List<GitHubRepository>,
    activeRepository: GitHubRepository?,
    releases: List<GitHubRelease>,
    loading: Boolean,
    install: InstallQueueItem?,
    catalog: List<GitHubCatalogEntry> = emptyList(),
    onLoad: (String) -> Unit,
    onOpen: (GitHubRelease) -> Unit,
    onOpenCatalogEntry: (GitHubCatalogEntry) -> Unit = {},
    onRemove: (GitHubRepository) -> Unit
) {
    // The remember key is activeRepository, so the field resets to that repository's url, or to an
    // empty string when it is null, whenever the active repository changes. For example, if
    // repository A becomes B, any text edited in the meantime is replaced by B's url.
    var url by remember(activeRepository) { mutableStateOf(activeRepository?.url.orEmpty()) }
    val haptic = LocalHapticFeedback.current

    Scaffold(modifier, topBar = GitHubTopBar) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(
                start = screenPadding,
                top = 4.dp,
                end = screenPadding,
                bottom = 24.dp
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(content = GitHubHeader)

            item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Pressing the keyboard's Go action loads only when the text is not blank.
                    // Unlike the button below, it gives no haptic feedback and does not check
                    // loading, so it can start a load while another is still running.
                    TextField(
                        value = url,
                        onValueChange = { url = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(MaterialTheme.shapes.large),
                        label = UrlLabel,
                        placeholder = UrlPlaceholder,
                        singleLine = true,
                        shape = MaterialTheme.shapes.large,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                        keyboardActions = KeyboardActions(onGo = { if (url.isNotBlank()) onLoad(url) }),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent
                        )
                    )
                    // The button is disabled while a load runs or while the field is blank, which
                    // prevents a second load from the button. It plays a confirm haptic before
                    // calling onLoad with the current text.
                    Button(
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.Confirm)
                            onLoad(url)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = url.isNotBlank() && !loading,
                        content = InstallButtonLabel
                    )
                }
            }

            // The saved-repositories section is omitted entirely when the list is empty, so no
            // header is shown on its own.
            if (repositories.isNotEmpty()) {
                item {
                    SectionHeader(stringResource(R.string.github_saved))
                    Spacer(modifier = Modifier.padding(top = 4.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // A chip counts as selected when its repository equals activeRepository,
                        // going by equals. A tap writes the url into the field before calling
                        // onLoad. Without this, choosing the repository that is already active
                        // would leave the field showing edited text, because the remember key
                        // above would not change. The close icon only calls onRemove and leaves
                        // the field's text as it is.
                        repositories.forEach { repository ->
                            FilterChip(
                                selected = repository == activeRepository,
                                onClick = {
                                    url = repository.url
                                    onLoad(repository.url)
                                },
                                label = {
                                    Text(repository.displayName)
                                },
                                trailingIcon = {
                                    IconButton(
                                        onClick = { onRemove(repository) }
                                    ) {
                                        Icon(
                                            Icons.Outlined.Close,
                                            contentDescription = stringResource(R.string.github_remove_repo, repository.displayName)
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }

            if (catalog.isNotEmpty()) {
                item(content = CatalogHeader)
                // Catalog keys get a "catalog:" prefix so they stay apart from the release keys in
                // the same LazyColumn. LazyColumn requires unique keys, so two catalog entries
                // with the same slug would fail at runtime.
                items(catalog.size, key = { "catalog:${catalog[it].slug}" }) { index ->
                    GitHubCatalogCard(entry = catalog[index], onOpen = { onOpenCatalogEntry(catalog[index]) })
                }
            }

            // The loading row and the install progress row are independent: install progress
            // appears whenever install is non-null, whether or not a load is running.
            if (loading) item(content = LoadingIndicator)

            install?.let { item { OperationProgress(it) } }

            // The empty hint appears only after a load has finished for an active repository that
            // has no releases. It stays hidden before any repository is chosen and while loading
            // is true.
            if (!loading && activeRepository != null && releases.isEmpty()) {
                item(content = EmptyCatalogHint)
            }

            // Releases are listed even while loading is true, so any earlier list stays visible
            // under the loading row. Their ids serve as keys and must be unique within the list.
            items(releases.size, key = { releases[it].id }) { index ->
                GitHubReleaseCard(releases[index], onOpen)
            }
        }
    }
}

/**
 * Shows one release as a clickable card: the title with an optional pre-release pill, then the tag
 * and publish date, a shortened description and the asset count. A tap anywhere on the card passes
 * this release to onOpen.
 */
@Composable
fun GitHubReleaseCard(
    release: GitHubRelease,
    onOpen: (GitHubRelease) -> Unit
) {
    WyCard(
        onClick = { onOpen(release) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1 lets the title take the space left in the row, so the pill stays
                // visible. Long titles are cut to two lines with an ellipsis.
                Text(
                    text = release.title,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall
                )
                // The pill's text is a fixed literal, not a string resource, so it is not
                // translated with the other labels.
                if (release.prerelease) {
                    CategoryPill("pre-release")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = release.tagName,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
                // The date row is skipped when publishedAt is null. For an ISO-8601 timestamp,
                // substringBefore("T") keeps only the date part before the time. A value with no
                // "T" is shown whole, because substringBefore returns the full string when the
                // delimiter is missing.
                release.publishedAt?.let {
                    Text(
                        text = stringResource(R.string.github_published_at, it.substringBefore("T")),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // ifBlank uses the no-description text for an empty description and also for one that
            // holds only whitespace. Otherwise the description is limited to three lines.
            Text(
                release.description.ifBlank { stringResource(R.string.github_no_description) },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
            // The count passed to the format string is the size of the release's assets list, so
            // zero assets still produce a label.
            Text(
                text = stringResource(R.string.github_apk_count, release.assets.size),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
