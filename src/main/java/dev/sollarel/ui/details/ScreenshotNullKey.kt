/*
 * A screenshot key function that returns null for every URL.
 */
package dev.sollarel.ui.details

object ScreenshotNullKey : (String) -> Any? {
    override fun invoke(item: String): Any? = null
}
