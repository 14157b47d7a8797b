/*
 * Key selector that returns null for every item, whatever its type.
 */
package dev.sollarel.ui.search

object SearchItemsNullKey : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
