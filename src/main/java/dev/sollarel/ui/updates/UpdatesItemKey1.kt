/*
 * Turns a per-item key function into a lookup by index.
 */
package dev.sollarel.ui.updates

internal class UpdatesItemKey1(
  private val key: (Any?) -> Any?,
  private val items: List<*>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
