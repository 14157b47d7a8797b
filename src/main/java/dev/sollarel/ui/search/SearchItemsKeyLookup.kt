package dev.sollarel.ui.search

import dev.sollarel.data.GitHubCatalogEntry

// Maps a list index to the key of the catalog entry at that index.
internal class SearchItemsKeyLookup(
  private val key: Function1<GitHubCatalogEntry,Any?>,
  private val items: List<GitHubCatalogEntry>,
) : Function1<Int, Any?> {
  /**
   * Indexes must come from this same list; any other index throws IndexOutOfBoundsException.
   */
  override fun invoke(it: Int): Any? = key.invoke(items[it])
}
