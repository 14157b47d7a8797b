/*
 * Composable content that shows the screenshot URL at a given index as a cropped image with
 * rounded corners, loaded by Coil's AsyncImage. Clicking the image writes that URL into
 * previewState through ScreenshotPreviewClick, so anything reading that state sees the chosen
 * shot.
 */
package dev.sollarel.ui.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import dev.sollarel.R
import dev.sollarel.data.StoreApp

class ScreenshotItem(
    private val items: List<String>,
    private val app: StoreApp,
    private val previewState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val shot = items[index]
        // Every shot gets the same description, formatted with the app name.
        val description = stringResource(R.string.common_screenshot, app.name)
        val modifier = Modifier
            .size(width = 210.dp, height = 374.dp)
            .clip(shape = MaterialTheme.shapes.large)
        // The handler is remembered per URL and rebuilt only when shot changes. Passing a
        // different previewState alone keeps the old handler.
        val onClick = remember(shot) { ScreenshotPreviewClick(shot, previewState) }
        AsyncImage(
            model = shot,
            contentDescription = description,
            modifier = modifier.clickable(onClick = onClick),
            contentScale = ContentScale.Crop,
        )
    }
}
