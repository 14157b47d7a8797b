package dev.sollarel.ui.search

import dev.sollarel.data.StoreApp

// Maps a list index to the content type of the store app at that index.
internal class SearchAppsTypeLookup(
  private val contentType: (StoreApp) -> Any?,
  private val items: List<StoreApp>,
) : (Int) -> Any? {
  /**
   * Indexes must come from this same list; any other index throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
