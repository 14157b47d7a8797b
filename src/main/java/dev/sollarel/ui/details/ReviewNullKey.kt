/*
 * A review key function that returns null for every review.
 */
package dev.sollarel.ui.details

import dev.sollarel.data.StoreReview

object ReviewNullKey : (StoreReview) -> Any? {
    override fun invoke(item: StoreReview): Any? = null
}
