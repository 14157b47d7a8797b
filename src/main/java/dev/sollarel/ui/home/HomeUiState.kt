/*
 * Immutable home screen state: featured apps, categories and status flags, each defaulting to
 * empty, false or null.
 */
package dev.sollarel.ui.home

import dev.sollarel.data.StoreApp
import dev.sollarel.data.StoreCategory

data
class HomeUiState(
  val featuredApps: List<StoreApp> = emptyList(),
  val categories: List<StoreCategory> = emptyList(),
  val loading: Boolean = false,
  val stale: Boolean = false,
  val error: String? = null
) {
    /**
     * True only when both lists are empty, whatever the loading, stale or error values.
     */
    val isEmpty: Boolean
    	get() = featuredApps.isEmpty() && categories.isEmpty()
}
