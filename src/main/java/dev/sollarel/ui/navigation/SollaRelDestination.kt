package dev.sollarel.ui.navigation

import androidx.compose.runtime.saveable.Saver

/** Where the tabbed part of the app is; details and the GitHub pages are shown from state instead. */
sealed interface SollaRelDestination {
    data object Home : SollaRelDestination
    data object Search : SollaRelDestination
    data object GitHub : SollaRelDestination
    data object Updates : SollaRelDestination
    data object Library : SollaRelDestination
    data object Settings : SollaRelDestination
    data class Category(val slug: String) : SollaRelDestination
    data class AppDetails(val packageName: String) : SollaRelDestination

    companion object {
        private val tabs = listOf(Home, Search, GitHub, Updates, Library, Settings)

        /** Saves a destination as text: a tab's name, or "category:slug" and "details:package". */
        val saver: Saver<SollaRelDestination, String> = Saver(
            save = { destination ->
                when (destination) {
                    is Category -> "category:${destination.slug}"
                    is AppDetails -> "details:${destination.packageName}"
                    else -> destination.toString()
                }
            },
            restore = { saved ->
                when {
                    saved.startsWith("category:") -> Category(saved.removePrefix("category:"))
                    saved.startsWith("details:") -> AppDetails(saved.removePrefix("details:"))
                    else -> tabs.firstOrNull { it.toString() == saved } ?: Home
                }
            },
        )
    }
}
