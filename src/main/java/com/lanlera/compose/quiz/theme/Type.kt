/*
 * Builds the app's Material 3 typography from every style of the default Typography, replacing
 * only the font family. Sizes, weights, line heights and letter spacing stay as Material's
 * defaults. Each family maps the weights it offers to bundled font resources.
 */
package com.lanlera.compose.quiz.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.lanlera.compose.quiz.R

// Outfit for display, headline and title styles; Inter for body and label styles.
private val Outfit = FontFamily(
    Font(R.font.outfit_regular, FontWeight.Normal),
    Font(R.font.outfit_medium, FontWeight.Medium),
    Font(R.font.outfit_semibold, FontWeight.SemiBold),
    Font(R.font.outfit_bold, FontWeight.Bold),
    Font(R.font.outfit_extrabold, FontWeight.ExtraBold),
)

/**
 * Inter lists no ExtraBold file, so a style asking for that weight gets the closest listed weight.
 */
private val Inter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold),
)

/**
 * A default instance provides the base styles copied below.
 */
private val defaults = Typography()

/**
 * copy changes only fontFamily; every other property of the style is kept.
 */
private fun TextStyle.with(family: FontFamily) = copy(fontFamily = family)

/**
 * All fifteen Material slots are set explicitly, so none falls back to the platform default font.
 */
val typography = Typography(
    displayLarge = defaults.displayLarge.with(Outfit),
    displayMedium = defaults.displayMedium.with(Outfit),
    displaySmall = defaults.displaySmall.with(Outfit),
    headlineLarge = defaults.headlineLarge.with(Outfit),
    headlineMedium = defaults.headlineMedium.with(Outfit),
    headlineSmall = defaults.headlineSmall.with(Outfit),
    titleLarge = defaults.titleLarge.with(Outfit),
    titleMedium = defaults.titleMedium.with(Outfit),
    titleSmall = defaults.titleSmall.with(Outfit),
    bodyLarge = defaults.bodyLarge.with(Inter),
    bodyMedium = defaults.bodyMedium.with(Inter),
    bodySmall = defaults.bodySmall.with(Inter),
    labelLarge = defaults.labelLarge.with(Inter),
    labelMedium = defaults.labelMedium.with(Inter),
    labelSmall = defaults.labelSmall.with(Inter),
)
