package dev.sollarel.ui.search

/**
 * Returns null for any argument, so every element gets a null key.
 */
object SearchItemsNullKey : Function1<Any?, Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
