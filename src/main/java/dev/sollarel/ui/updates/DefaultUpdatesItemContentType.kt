package dev.sollarel.ui.updates

/** Default content type for list items: none. */
internal object DefaultUpdatesItemContentType : (Any?) -> Any? {
  /**
   * Every item gets the same content type, null.
   */
  override fun invoke(item: Any?): Any? = null
}
