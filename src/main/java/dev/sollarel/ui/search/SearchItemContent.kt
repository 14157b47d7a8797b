/*
 * Renders one GitHub catalog entry of a lazy list by index as a GitHubCatalogCard.
 */
package dev.sollarel.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import dev.sollarel.data.GitHubCatalogEntry

internal class SearchItemContent(
  private val items: List<GitHubCatalogEntry>,
  private val onOpenGitHubApp: (GitHubCatalogEntry) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val entry = items[index]
    // Keyed on the callback and the entry, so the card keeps the same lambda across recompositions
    // until either changes.
    val onOpen = remember(onOpenGitHubApp, entry) { { onOpenGitHubApp(entry) } }
    GitHubCatalogCard(entry = entry, onOpen = onOpen)
  }
}
