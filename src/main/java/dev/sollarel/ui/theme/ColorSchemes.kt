package dev.sollarel.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * The light and dark sets share their numbering: index N fills the same scheme role in both, so
 * change them in pairs. The indices do not follow parameter order. 13–16 are the error roles and
 * 17–22 are background and surface. 23 is surfaceDim, 24 is surfaceBright, and 25–29 run from
 * surfaceContainerLowest to surfaceContainerHighest.
 */
private val lightColor0 = Color(0xFF006874)

private val lightColor1 = Color(0xFFFFFFFF)

private val lightColor2 = Color(0xFFA6EEF9)

private val lightColor3 = Color(0xFF001F24)

private val lightColor4 = Color(0xFF4FD8EB)

private val lightColor5 = Color(0xFF4A6267)

private val lightColor6 = Color(0xFFFFFFFF)

private val lightColor7 = Color(0xFFD3E9ED)

private val lightColor8 = Color(0xFF051F23)

private val lightColor9 = Color(0xFF7A5900)

private val lightColor10 = Color(0xFFFFFFFF)

private val lightColor11 = Color(0xFFFFE0A3)

private val lightColor12 = Color(0xFF261A00)

private val lightColor13 = Color(0xFFBA1A1A)

private val lightColor14 = Color(0xFFFFFFFF)

private val lightColor15 = Color(0xFFFFDAD6)

private val lightColor16 = Color(0xFF410002)

private val lightColor17 = Color(0xFFF6FAFA)

private val lightColor18 = Color(0xFF171D1E)

private val lightColor19 = Color(0xFFF6FAFA)

private val lightColor20 = Color(0xFF171D1E)

private val lightColor21 = Color(0xFFDBE4E6)

private val lightColor22 = Color(0xFF3F484A)

private val lightColor23 = Color(0xFFD3D9D9)

private val lightColor24 = Color(0xFFF6FAFA)

private val lightColor25 = Color(0xFFFFFFFF)

private val lightColor26 = Color(0xFFEAF0F0)

private val lightColor27 = Color(0xFFE3EAEA)

private val lightColor28 = Color(0xFFDCE3E4)

private val lightColor29 = Color(0xFFD5DDDE)

/**
 * darkColor0 (primary) has the same value as lightColor4 (inversePrimary), and darkColor4 has the
 * same value as lightColor0. Primary and inversePrimary therefore swap between modes. Keep the two
 * pairs equal when editing.
 */
private val darkColor0 = Color(0xFF4FD8EB)

private val darkColor1 = Color(0xFF00363D)

private val darkColor2 = Color(0xFF004F58)

private val darkColor3 = Color(0xFFA6EEF9)

private val darkColor4 = Color(0xFF006874)

private val darkColor5 = Color(0xFFB1CBD0)

private val darkColor6 = Color(0xFF1C3438)

private val darkColor7 = Color(0xFF334B4F)

private val darkColor8 = Color(0xFFD3E9ED)

private val darkColor9 = Color(0xFFEDC148)

private val darkColor10 = Color(0xFF402D00)

private val darkColor11 = Color(0xFF5C4200)

private val darkColor12 = Color(0xFFFFE0A3)

private val darkColor13 = Color(0xFFFFB4AB)

private val darkColor14 = Color(0xFF690005)

private val darkColor15 = Color(0xFF93000A)

private val darkColor16 = Color(0xFFFFDAD6)

private val darkColor17 = Color(0xFF0E1415)

private val darkColor18 = Color(0xFFDEE3E4)

private val darkColor19 = Color(0xFF0E1415)

private val darkColor20 = Color(0xFFDEE3E4)

private val darkColor21 = Color(0xFF3F484A)

private val darkColor22 = Color(0xFFBFC8CA)

private val darkColor23 = Color(0xFF0E1415)

private val darkColor24 = Color(0xFF343A3B)

private val darkColor25 = Color(0xFF080D0E)

private val darkColor26 = Color(0xFF1A2122)

private val darkColor27 = Color(0xFF1F2728)

private val darkColor28 = Color(0xFF2A3132)

private val darkColor29 = Color(0xFF343B3C)

/**
 * Some roles have no indexed val: surfaceTint, the inverse surfaces, outline, outlineVariant and
 * scrim. surfaceTint copies lightColor0's value as a literal, so it does not change when
 * lightColor0 changes.
 */
val LightColorScheme = lightColorScheme(
    primary = lightColor0,
    onPrimary = lightColor1,
    primaryContainer = lightColor2,
    onPrimaryContainer = lightColor3,
    inversePrimary = lightColor4,
    secondary = lightColor5,
    onSecondary = lightColor6,
    secondaryContainer = lightColor7,
    onSecondaryContainer = lightColor8,
    tertiary = lightColor9,
    onTertiary = lightColor10,
    tertiaryContainer = lightColor11,
    onTertiaryContainer = lightColor12,
    background = lightColor17,
    onBackground = lightColor18,
    surface = lightColor19,
    onSurface = lightColor20,
    surfaceVariant = lightColor21,
    onSurfaceVariant = lightColor22,
    surfaceTint = Color(0xFF006874),
    inverseSurface = Color(0xFF2B3132),
    inverseOnSurface = Color(0xFFECF1F1),
    error = lightColor13,
    onError = lightColor14,
    errorContainer = lightColor15,
    onErrorContainer = lightColor16,
    outline = Color(0xFF6F797A),
    outlineVariant = Color(0xFFC5CFD1),
    scrim = Color(0xFF000000),
    surfaceBright = lightColor24,
    surfaceDim = lightColor23,
    surfaceContainer = lightColor27,
    surfaceContainerHigh = lightColor28,
    surfaceContainerHighest = lightColor29,
    surfaceContainerLow = lightColor26,
    surfaceContainerLowest = lightColor25,
)

/**
 * surfaceTint copies darkColor0 as a literal. inverseSurface equals darkColor18, and
 * inverseOnSurface equals the light scheme's inverseSurface, so these values mirror across modes.
 */
val DarkColorScheme = darkColorScheme(
    primary = darkColor0,
    onPrimary = darkColor1,
    primaryContainer = darkColor2,
    onPrimaryContainer = darkColor3,
    inversePrimary = darkColor4,
    secondary = darkColor5,
    onSecondary = darkColor6,
    secondaryContainer = darkColor7,
    onSecondaryContainer = darkColor8,
    tertiary = darkColor9,
    onTertiary = darkColor10,
    tertiaryContainer = darkColor11,
    onTertiaryContainer = darkColor12,
    background = darkColor17,
    onBackground = darkColor18,
    surface = darkColor19,
    onSurface = darkColor20,
    surfaceVariant = darkColor21,
    onSurfaceVariant = darkColor22,
    surfaceTint = Color(0xFF4FD8EB),
    inverseSurface = Color(0xFFDEE3E4),
    inverseOnSurface = Color(0xFF2B3132),
    error = darkColor13,
    onError = darkColor14,
    errorContainer = darkColor15,
    onErrorContainer = darkColor16,
    outline = Color(0xFF899294),
    outlineVariant = Color(0xFF3F484A),
    scrim = Color(0xFF000000),
    surfaceBright = darkColor24,
    surfaceDim = darkColor23,
    surfaceContainer = darkColor27,
    surfaceContainerHigh = darkColor28,
    surfaceContainerHighest = darkColor29,
    surfaceContainerLow = darkColor26,
    surfaceContainerLowest = darkColor25,
)
