/*
 * Composable content that renders the review at a given index of items as a ReviewCard.
 */
package dev.sollarel.ui.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import dev.sollarel.data.StoreReview
import dev.sollarel.ui.components.ReviewCard

class ReviewItemContent(
    private val items: List<StoreReview>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The scope argument plays no part in rendering, and an index outside items throws from
        // this lookup.
        val review = items[index]
        ReviewCard(review = review)
    }
}
