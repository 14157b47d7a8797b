package dev.sollarel.ui.home

/**
 * Maps a list index to the key of the item at that index.
 */
class CategoriesSectionItemsKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when the index is outside 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
