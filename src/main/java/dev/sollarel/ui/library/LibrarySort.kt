package dev.sollarel.ui.library

import androidx.annotation.StringRes

import dev.sollarel.R

/**
 * Each option carries the string resource for its label. Declaration order fixes the ordinals.
 */
enum class LibrarySort(@StringRes val labelRes: Int) {
    ALL(R.string.library_filter_all),
    WY_STORE(R.string.library_sort_sollarel),
    GITHUB(R.string.library_sort_github),
    RUSTORE(R.string.library_sort_rustore),
    AUTO_ON(R.string.library_sort_auto_on),
    AUTO_OFF(R.string.library_sort_auto_off),
}
