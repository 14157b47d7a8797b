/*
 * Maps a list index to its item's content type via the given function.
 */
package dev.sollarel.ui.updates

internal class UpdatesItemContentType3(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
