package dev.sollarel.ui.updates

/** Default key for list items: none. */
internal object DefaultUpdatesItemKey : (Any?) -> Any? {
  /**
   * Every item maps to null, so no item gets a key of its own.
   */
  override fun invoke(item: Any?): Any? = null
}
