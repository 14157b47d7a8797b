/*
 * Content type selector that returns null for every item passed in.
 */
package dev.sollarel.ui.search

object SearchItemsNullType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
