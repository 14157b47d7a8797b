package dev.sollarel.ui.search

import dev.sollarel.data.GitHubCatalogEntry

// Maps a list index to the content type of the catalog entry at that index.
internal class SearchItemsTypeLookup(
  private val contentType: (GitHubCatalogEntry) -> Any?,
  private val items: List<GitHubCatalogEntry>,
) : (Int) -> Any? {
  /**
   * Indexes must come from this same list; any other index throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
