package dev.sollarel.ui.search

import dev.sollarel.data.StoreApp

// Maps a list index to the key of the store app at that index.
internal class SearchAppsKeyLookup(
  private val key: (StoreApp) -> Any?,
  private val items: List<StoreApp>,
) : (Int) -> Any? {
  /**
   * Indexes must come from this same list; any other index throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
