/*
 * Maps a list index to its item's key via the function.
 */
package dev.sollarel.ui.updates

internal class UpdatesItemKey2(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
