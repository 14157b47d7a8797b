package dev.sollarel.ui.search

import dev.sollarel.data.GitHubCatalogEntry

// Maps a list index to the key of the catalog entry at that index.
internal class SearchItemsKeyLookup(
  private val key: (GitHubCatalogEntry) -> Any?,
  private val items: List<GitHubCatalogEntry>,
) : (Int) -> Any? {
  /**
   * Indexes must come from this same list; any other index throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
