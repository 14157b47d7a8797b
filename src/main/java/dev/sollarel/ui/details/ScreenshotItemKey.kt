/*
 * Maps an index to the result of key for the screenshot URL there.
 */
package dev.sollarel.ui.details

class ScreenshotItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
