package dev.sollarel.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import dev.sollarel.data.StoreCategory

/**
 * Lazy list item content: shows a tile for the category at the given index
 * and reports clicks on it through [onCategoryClick].
 */
class CategoriesSectionItemContent(
  private val items: List<StoreCategory>,
  private val onCategoryClick: (StoreCategory) -> Unit
) {
    /**
     * Each tile's click reports the category read at its own index; an index outside items throws.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
      val category = items[index]
      CategoryTile(category) { onCategoryClick(category) }
    }
}
