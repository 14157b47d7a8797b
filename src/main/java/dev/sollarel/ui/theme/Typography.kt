/*
 * Builds the app's Material 3 type scale with one helper, style, which turns whole-sp size and
 * line height plus a fractional tracking value into a TextStyle on the platform default font
 * family.
 */
package dev.sollarel.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val Sans = FontFamily.Default

/**
 * Size and lineHeight are whole sp values, while tracking is a Double in sp so letter spacing can
 * be fractional. For example, style(FontWeight.Normal, 16, 24, 0.15) gives 16.sp text on a 24.sp
 * line with 0.15.sp spacing.
 */
private fun style(
    weight: FontWeight,
    size: Int,
    lineHeight: Int,
    tracking: Double = 0.0,
) = TextStyle(
    fontFamily = Sans,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = lineHeight.sp,
    letterSpacing = tracking.sp,
)

/**
 * Display styles and the two larger headlines are Bold. headlineSmall, the titles and labelLarge
 * are SemiBold, body styles are Normal, and the two smaller labels are Medium. Only displayLarge,
 * displayMedium and headlineLarge use negative tracking.
 */
val SollaRelTypography = Typography(
    displayLarge = style(FontWeight.Bold, 52, 60, -0.5),
    displayMedium = style(FontWeight.Bold, 42, 50, -0.25),
    displaySmall = style(FontWeight.Bold, 34, 42, 0.0),
    headlineLarge = style(FontWeight.Bold, 30, 38, -0.25),
    headlineMedium = style(FontWeight.Bold, 25, 32, 0.0),
    headlineSmall = style(FontWeight.SemiBold, 21, 28, 0.0),
    titleLarge = style(FontWeight.SemiBold, 20, 26, 0.0),
    titleMedium = style(FontWeight.SemiBold, 16, 22, 0.1),
    titleSmall = style(FontWeight.SemiBold, 14, 20, 0.1),
    bodyLarge = style(FontWeight.Normal, 16, 24, 0.15),
    bodyMedium = style(FontWeight.Normal, 14, 20, 0.15),
    bodySmall = style(FontWeight.Normal, 13, 18, 0.2),
    labelLarge = style(FontWeight.SemiBold, 14, 20, 0.1),
    labelMedium = style(FontWeight.Medium, 12, 16, 0.4),
    labelSmall = style(FontWeight.Medium, 11, 15, 0.4),
)
