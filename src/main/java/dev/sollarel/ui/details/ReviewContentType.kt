/*
 * Adapts a per-review content-type function into an index-based one that applies it to
 * items[index].
 */
package dev.sollarel.ui.details

import dev.sollarel.data.StoreReview

class ReviewContentType(
    private val contentType: (StoreReview?) -> Any?,
    private val items: List<StoreReview>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
