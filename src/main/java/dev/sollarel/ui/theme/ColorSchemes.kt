/*
 * Defines the app's fixed light and dark Material 3 colour schemes. Private Color vals hold one
 * opaque 0xAARRGGBB value per role and mode. The two public schemes pass them to lightColorScheme
 * and darkColorScheme and add literal colours inline for the roles that have no val. Only
 * LightColorScheme and DarkColorScheme are visible outside the file, and SollaRelTheme picks one
 * of them whenever dynamic colour is not used. Many hex values repeat between roles and across
 * modes, so changing one often means changing its partners too.
 */
package dev.sollarel.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Each colour is named after the scheme role it fills in the light or the dark scheme.
 */
private val primaryLight = Color(0xFF006874)

/**
 * Like onSecondaryLight, onTertiaryLight and onErrorLight, this is FFFFFF, so in light mode all
 * four filled accent roles carry white content.
 */
private val onPrimaryLight = Color(0xFFFFFFFF)

/**
 * The dark scheme reuses this value as onPrimaryContainerDark. The same mirroring holds for the
 * secondary, tertiary and error containers: the dark onXContainer always equals the light
 * xContainer, so edit each pair together.
 */
private val primaryContainerLight = Color(0xFFA6EEF9)

private val onPrimaryContainerLight = Color(0xFF001F24)

private val inversePrimaryLight = Color(0xFF4FD8EB)

private val secondaryLight = Color(0xFF4A6267)

private val onSecondaryLight = Color(0xFFFFFFFF)

private val secondaryContainerLight = Color(0xFFD3E9ED)

private val onSecondaryContainerLight = Color(0xFF051F23)

private val tertiaryLight = Color(0xFF7A5900)

private val onTertiaryLight = Color(0xFFFFFFFF)

private val tertiaryContainerLight = Color(0xFFFFE0A3)

private val onTertiaryContainerLight = Color(0xFF261A00)

private val errorLight = Color(0xFFBA1A1A)

private val onErrorLight = Color(0xFFFFFFFF)

private val errorContainerLight = Color(0xFFFFDAD6)

private val onErrorContainerLight = Color(0xFF410002)

/**
 * surfaceLight and surfaceBrightLight have this same value, so background, surface and bright
 * surface look identical in light mode. onBackgroundLight and onSurfaceLight also match each
 * other.
 */
private val backgroundLight = Color(0xFFF6FAFA)

private val onBackgroundLight = Color(0xFF171D1E)

private val surfaceLight = Color(0xFFF6FAFA)

private val onSurfaceLight = Color(0xFF171D1E)

private val surfaceVariantLight = Color(0xFFDBE4E6)

/**
 * This value appears again in the dark scheme as surfaceVariantDark and as the dark outlineVariant
 * literal.
 */
private val onSurfaceVariantLight = Color(0xFF3F484A)

private val surfaceDimLight = Color(0xFFD3D9D9)

private val surfaceBrightLight = Color(0xFFF6FAFA)

/**
 * The light container ladder gets darker at each step from Lowest to Highest: FFFFFF, EAF0F0,
 * E3EAEA, DCE3E4, D5DDDE. Keep that order when adjusting any single step.
 */
private val surfaceContainerLowestLight = Color(0xFFFFFFFF)

private val surfaceContainerLowLight = Color(0xFFEAF0F0)

private val surfaceContainerLight = Color(0xFFE3EAEA)

private val surfaceContainerHighLight = Color(0xFFDCE3E4)

private val surfaceContainerHighestLight = Color(0xFFD5DDDE)

/**
 * primaryDark has the same value as inversePrimaryLight, and inversePrimaryDark has the same value
 * as primaryLight. Primary and inversePrimary therefore swap between modes. Keep the two pairs
 * equal when editing.
 */
private val primaryDark = Color(0xFF4FD8EB)

private val onPrimaryDark = Color(0xFF00363D)

private val primaryContainerDark = Color(0xFF004F58)

private val onPrimaryContainerDark = Color(0xFFA6EEF9)

private val inversePrimaryDark = Color(0xFF006874)

private val secondaryDark = Color(0xFFB1CBD0)

private val onSecondaryDark = Color(0xFF1C3438)

private val secondaryContainerDark = Color(0xFF334B4F)

private val onSecondaryContainerDark = Color(0xFFD3E9ED)

private val tertiaryDark = Color(0xFFEDC148)

private val onTertiaryDark = Color(0xFF402D00)

private val tertiaryContainerDark = Color(0xFF5C4200)

private val onTertiaryContainerDark = Color(0xFFFFE0A3)

private val errorDark = Color(0xFFFFB4AB)

private val onErrorDark = Color(0xFF690005)

private val errorContainerDark = Color(0xFF93000A)

private val onErrorContainerDark = Color(0xFFFFDAD6)

/**
 * surfaceDark and surfaceDimDark have this same value, so in dark mode the dim surface is no
 * darker than the base surface. onBackgroundDark and onSurfaceDark match each other as well.
 */
private val backgroundDark = Color(0xFF0E1415)

private val onBackgroundDark = Color(0xFFDEE3E4)

private val surfaceDark = Color(0xFF0E1415)

private val onSurfaceDark = Color(0xFFDEE3E4)

private val surfaceVariantDark = Color(0xFF3F484A)

private val onSurfaceVariantDark = Color(0xFFBFC8CA)

private val surfaceDimDark = Color(0xFF0E1415)

/**
 * In dark mode the brighter surface variant is the one that differs from the base surface. Light
 * mode is the reverse: there surfaceBright equals the base surface and surfaceDim differs.
 */
private val surfaceBrightDark = Color(0xFF343A3B)

/**
 * The dark container ladder runs opposite to the light one and gets lighter at each step: 080D0E,
 * 1A2122, 1F2728, 2A3132, 343B3C.
 */
private val surfaceContainerLowestDark = Color(0xFF080D0E)

private val surfaceContainerLowDark = Color(0xFF1A2122)

private val surfaceContainerDark = Color(0xFF1F2728)

private val surfaceContainerHighDark = Color(0xFF2A3132)

private val surfaceContainerHighestDark = Color(0xFF343B3C)

/**
 * Some roles have no val of their own: surfaceTint, the inverse surfaces, outline, outlineVariant
 * and scrim. surfaceTint is the primary colour.
 */
val LightColorScheme = lightColorScheme(
    primary = primaryLight,
    onPrimary = onPrimaryLight,
    primaryContainer = primaryContainerLight,
    onPrimaryContainer = onPrimaryContainerLight,
    inversePrimary = inversePrimaryLight,
    secondary = secondaryLight,
    onSecondary = onSecondaryLight,
    secondaryContainer = secondaryContainerLight,
    onSecondaryContainer = onSecondaryContainerLight,
    tertiary = tertiaryLight,
    onTertiary = onTertiaryLight,
    tertiaryContainer = tertiaryContainerLight,
    onTertiaryContainer = onTertiaryContainerLight,
    background = backgroundLight,
    onBackground = onBackgroundLight,
    surface = surfaceLight,
    onSurface = onSurfaceLight,
    surfaceVariant = surfaceVariantLight,
    onSurfaceVariant = onSurfaceVariantLight,
    surfaceTint = primaryLight,
    inverseSurface = Color(0xFF2B3132),
    inverseOnSurface = Color(0xFFECF1F1),
    error = errorLight,
    onError = onErrorLight,
    errorContainer = errorContainerLight,
    onErrorContainer = onErrorContainerLight,
    outline = Color(0xFF6F797A),
    outlineVariant = Color(0xFFC5CFD1),
    scrim = Color(0xFF000000),
    surfaceBright = surfaceBrightLight,
    surfaceDim = surfaceDimLight,
    surfaceContainer = surfaceContainerLight,
    surfaceContainerHigh = surfaceContainerHighLight,
    surfaceContainerHighest = surfaceContainerHighestLight,
    surfaceContainerLow = surfaceContainerLowLight,
    surfaceContainerLowest = surfaceContainerLowestLight,
)

/**
 * surfaceTint is primaryDark. inverseSurface equals onBackgroundDark, and
 * inverseOnSurface equals the light scheme's inverseSurface, so these values mirror across modes.
 */
val DarkColorScheme = darkColorScheme(
    primary = primaryDark,
    onPrimary = onPrimaryDark,
    primaryContainer = primaryContainerDark,
    onPrimaryContainer = onPrimaryContainerDark,
    inversePrimary = inversePrimaryDark,
    secondary = secondaryDark,
    onSecondary = onSecondaryDark,
    secondaryContainer = secondaryContainerDark,
    onSecondaryContainer = onSecondaryContainerDark,
    tertiary = tertiaryDark,
    onTertiary = onTertiaryDark,
    tertiaryContainer = tertiaryContainerDark,
    onTertiaryContainer = onTertiaryContainerDark,
    background = backgroundDark,
    onBackground = onBackgroundDark,
    surface = surfaceDark,
    onSurface = onSurfaceDark,
    surfaceVariant = surfaceVariantDark,
    onSurfaceVariant = onSurfaceVariantDark,
    surfaceTint = primaryDark,
    inverseSurface = Color(0xFFDEE3E4),
    inverseOnSurface = Color(0xFF2B3132),
    error = errorDark,
    onError = onErrorDark,
    errorContainer = errorContainerDark,
    onErrorContainer = onErrorContainerDark,
    outline = Color(0xFF899294),
    outlineVariant = Color(0xFF3F484A),
    scrim = Color(0xFF000000),
    surfaceBright = surfaceBrightDark,
    surfaceDim = surfaceDimDark,
    surfaceContainer = surfaceContainerDark,
    surfaceContainerHigh = surfaceContainerHighDark,
    surfaceContainerHighest = surfaceContainerHighestDark,
    surfaceContainerLow = surfaceContainerLowDark,
    surfaceContainerLowest = surfaceContainerLowestDark,
)
