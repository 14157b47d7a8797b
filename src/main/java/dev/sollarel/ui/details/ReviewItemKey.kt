/*
 * Turns a per-review key function into an index-based one that applies key to items[index].
 */
package dev.sollarel.ui.details

import dev.sollarel.data.StoreReview

class ReviewItemKey(
    private val key: (StoreReview) -> Any,
    private val items: List<StoreReview>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
