package dev.sollarel.ui.home

/**
 * Maps a list index to the content type of the item at that index.
 */
class CategoriesSectionItemsContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie in 0 until items.size, or the read throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
