/*
 * Wraps content in MaterialTheme and takes its colour scheme from the user's settings. ThemePolicy
 * decides dark versus light from the theme mode and the system setting, and also decides whether
 * system dynamic colour is allowed. Typography and shapes are always the app's own.
 */
package dev.sollarel.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import dev.sollarel.settings.AppSettings

@Composable
fun SollaRelTheme(
    settings: AppSettings,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val dark = ThemePolicy.isDark(settings.themeMode, isSystemInDarkTheme())
    val dynamic = ThemePolicy.canUseDynamicColor(settings.dynamicColorEnabled, Build.VERSION.SDK_INT)

    val colorScheme = when {
        // The dynamic scheme functions exist only from Android S onward, and this inline check
        // guards the call at the call site even though canUseDynamicColor already tests the same
        // level.
        dynamic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        // The fixed schemes apply when dynamic colour is off or the device is below S. For
        // example, DARK mode with dynamic colour enabled on API 30 yields DarkColorScheme.
        dark -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = SollaRelTypography,
        shapes = SollaRelShapes,
        content = content,
    )
}
