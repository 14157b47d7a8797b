/*
 * Maps an index to the content type of the screenshot URL at that position in items.
 */
package dev.sollarel.ui.details

class ScreenshotContentType(
    private val contentType: (String?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
