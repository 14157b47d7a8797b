package dev.sollarel.ui.search

/**
 * Returns null for any argument, so every element gets a null content type.
 */
object SearchItemsNullType : Function1<Any?, Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
