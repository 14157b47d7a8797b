package dev.sollarel.ui.details

import androidx.compose.runtime.MutableState

// Opens the full-size preview for the clicked screenshot.
internal class ScreenshotPreviewClick(
    private val url: String,
    private val previewState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Storing the URL, not a flag, tells the preview which screenshot to show.
        previewState.value = url
    }
}
