/*
 * Builds the app's Material 3 theme from two fixed palettes and adds extra color roles that
 * Material's ColorScheme does not have. LumioTheme picks the light or dark scheme from its
 * useDarkTheme flag and installs it, with shapes and typography, for all content passed to it. The
 * extra roles are extension getters that must run inside composition, because each one asks the
 * system whether dark mode is on and returns the matching constant. Two alpha constants give
 * shared transparency levels for muted content.
 */
package com.lanlera.compose.quiz.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Alpha values for de-emphasized content
const val slightlyDeemphasizedAlpha = 0.87f
/**
 * Lower than the 0.87 above, so content drawn with it is more transparent and reads as more muted.
 */
const val stronglyDeemphasizedAlpha = 0.6f

/**
 * Maps each md_theme_light_* constant to its Material role; any role not passed here keeps
 * lightColorScheme's default.
 */
private val LightColors = lightColorScheme(
    primary = md_theme_light_primary,
    onPrimary = md_theme_light_onPrimary,
    primaryContainer = md_theme_light_primaryContainer,
    onPrimaryContainer = md_theme_light_onPrimaryContainer,
    inversePrimary = md_theme_light_inversePrimary,
    secondary = md_theme_light_secondary,
    onSecondary = md_theme_light_onSecondary,
    secondaryContainer = md_theme_light_secondaryContainer,
    onSecondaryContainer = md_theme_light_onSecondaryContainer,
    tertiary = md_theme_light_tertiary,
    onTertiary = md_theme_light_onTertiary,
    tertiaryContainer = md_theme_light_tertiaryContainer,
    onTertiaryContainer = md_theme_light_onTertiaryContainer,
    background = md_theme_light_background,
    onBackground = md_theme_light_onBackground,
    surface = md_theme_light_surface,
    onSurface = md_theme_light_onSurface,
    surfaceVariant = md_theme_light_surfaceVariant,
    onSurfaceVariant = md_theme_light_onSurfaceVariant,
    surfaceTint = md_theme_light_surfaceTint,
    inverseSurface = md_theme_light_inverseSurface,
    inverseOnSurface = md_theme_light_inverseOnSurface,
    error = md_theme_light_error,
    onError = md_theme_light_onError,
    errorContainer = md_theme_light_errorContainer,
    onErrorContainer = md_theme_light_onErrorContainer,
    outline = md_theme_light_outline,
)

/**
 * Fills the same roles as LightColors from the md_theme_dark_* constants, and unpassed roles take
 * darkColorScheme's defaults.
 */
private val DarkColors = darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    inversePrimary = md_theme_dark_inversePrimary,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    tertiary = md_theme_dark_tertiary,
    onTertiary = md_theme_dark_onTertiary,
    tertiaryContainer = md_theme_dark_tertiaryContainer,
    onTertiaryContainer = md_theme_dark_onTertiaryContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    surfaceTint = md_theme_dark_surfaceTint,
    inverseSurface = md_theme_dark_inverseSurface,
    inverseOnSurface = md_theme_dark_inverseOnSurface,
    error = md_theme_dark_error,
    onError = md_theme_dark_onError,
    errorContainer = md_theme_dark_errorContainer,
    onErrorContainer = md_theme_dark_onErrorContainer,
    outline = md_theme_dark_outline,
)

/**
 * The receiver is never read. The result depends only on isSystemInDarkTheme, so it follows the
 * device setting even when LumioTheme was given a different useDarkTheme, and it returns the same
 * color for any ColorScheme it is called on.
 */
val ColorScheme.warning: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) md_theme_dark_warning else md_theme_light_warning

val ColorScheme.warningContainer: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) md_theme_dark_warningContainer else md_theme_light_warningContainer

/**
 * Like warning, this picks between the dark and light incorrect-answer constants by the system
 * setting alone.
 */
val ColorScheme.incorrectAnswer: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) md_theme_dark_incorrectAnswer else md_theme_light_incorrectAnswer

val ColorScheme.incorrectAnswerContainer: Color
    @Composable
    get() = if (isSystemInDarkTheme()) md_theme_dark_incorrectAnswerContainer else md_theme_light_incorrectAnswerContainer

/**
 * The gold, silver, bronze and premium container getters below follow the same system-setting rule
 * as warning.
 */
val ColorScheme.premiumGold : Color
    @Composable
    get() = if (isSystemInDarkTheme()) md_theme_dark_premiumGold else md_theme_light_premiumGold

val ColorScheme.lumioSilver : Color
    @Composable
    get() = if (isSystemInDarkTheme()) md_theme_dark_lumioSilver else md_theme_light_lumioSilver

val ColorScheme.lumioBronze : Color
    @Composable
    get() = if (isSystemInDarkTheme()) md_theme_dark_lumioBronze else md_theme_light_lumioBronze

val ColorScheme.premiumContainer : Color
    @Composable
    get() = if (isSystemInDarkTheme()) md_theme_dark_premiumContainer else md_theme_light_premiumContainer

/**
 * useDarkTheme defaults to the system setting. Passing it explicitly switches only the Material
 * scheme, not the extension colors above.
 */
@Composable
fun LumioTheme(
    useDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // false selects LightColors and true selects DarkColors; content then reads the chosen scheme
    // through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = if (!useDarkTheme) LightColors else DarkColors,
        shapes = Shapes,
        typography = typography,
        content = content
    )
}
