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
const val stronglyDeemphasizedAlpha = 0.6f

/**
 * The light and dark schemes list the same roles. Add any new role to both, or the one left out
 * falls back to the Material default for that mode.
 */
private val LightColors = lightColorScheme(
    primary = Md_theme_light_primary,
    onPrimary = Md_theme_light_onPrimary,
    primaryContainer = Md_theme_light_primaryContainer,
    onPrimaryContainer = Md_theme_light_onPrimaryContainer,
    inversePrimary = Md_theme_light_inversePrimary,
    secondary = Md_theme_light_secondary,
    onSecondary = Md_theme_light_onSecondary,
    secondaryContainer = Md_theme_light_secondaryContainer,
    onSecondaryContainer = Md_theme_light_onSecondaryContainer,
    tertiary = Md_theme_light_tertiary,
    onTertiary = Md_theme_light_onTertiary,
    tertiaryContainer = Md_theme_light_tertiaryContainer,
    onTertiaryContainer = Md_theme_light_onTertiaryContainer,
    background = Md_theme_light_background,
    onBackground = Md_theme_light_onBackground,
    surface = Md_theme_light_surface,
    onSurface = Md_theme_light_onSurface,
    surfaceVariant = Md_theme_light_surfaceVariant,
    onSurfaceVariant = Md_theme_light_onSurfaceVariant,
    surfaceTint = Md_theme_light_surfaceTint,
    inverseSurface = Md_theme_light_inverseSurface,
    inverseOnSurface = Md_theme_light_inverseOnSurface,
    error = Md_theme_light_error,
    onError = Md_theme_light_onError,
    errorContainer = Md_theme_light_errorContainer,
    onErrorContainer = Md_theme_light_onErrorContainer,
    outline = Md_theme_light_outline,
)

private val DarkColors = darkColorScheme(
    primary = Md_theme_dark_primary,
    onPrimary = Md_theme_dark_onPrimary,
    primaryContainer = Md_theme_dark_primaryContainer,
    onPrimaryContainer = Md_theme_dark_onPrimaryContainer,
    inversePrimary = Md_theme_dark_inversePrimary,
    secondary = Md_theme_dark_secondary,
    onSecondary = Md_theme_dark_onSecondary,
    secondaryContainer = Md_theme_dark_secondaryContainer,
    onSecondaryContainer = Md_theme_dark_onSecondaryContainer,
    tertiary = Md_theme_dark_tertiary,
    onTertiary = Md_theme_dark_onTertiary,
    tertiaryContainer = Md_theme_dark_tertiaryContainer,
    onTertiaryContainer = Md_theme_dark_onTertiaryContainer,
    background = Md_theme_dark_background,
    onBackground = Md_theme_dark_onBackground,
    surface = Md_theme_dark_surface,
    onSurface = Md_theme_dark_onSurface,
    surfaceVariant = Md_theme_dark_surfaceVariant,
    onSurfaceVariant = Md_theme_dark_onSurfaceVariant,
    surfaceTint = Md_theme_dark_surfaceTint,
    inverseSurface = Md_theme_dark_inverseSurface,
    inverseOnSurface = Md_theme_dark_inverseOnSurface,
    error = Md_theme_dark_error,
    onError = Md_theme_dark_onError,
    errorContainer = Md_theme_dark_errorContainer,
    onErrorContainer = Md_theme_dark_onErrorContainer,
    outline = Md_theme_dark_outline,
)

/**
 * These extensions never read the receiver scheme. They follow the system dark setting, not the
 * useDarkTheme flag passed to LumioTheme, so forcing a theme there leaves these colors on the
 * system palette.
 */
val ColorScheme.warning: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) Md_theme_dark_warning else Md_theme_light_warning

val ColorScheme.warningContainer: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) Md_theme_dark_warningContainer else Md_theme_light_warningContainer

val ColorScheme.incorrectAnswer: Color
    @Composable
    get() = if (isSystemInDarkTheme() ) Md_theme_dark_incorrectAnswer else Md_theme_light_incorrectAnswer

val ColorScheme.incorrectAnswerContainer: Color
    @Composable
    get() = if (isSystemInDarkTheme()) Md_theme_dark_incorrectAnswerContainer else Md_theme_light_incorrectAnswerContainer

/**
 * Material has no slot for these colors, so they are resolved per mode here rather than kept in
 * the scheme.
 */
val ColorScheme.premiumGold : Color
    @Composable
    get() = if (isSystemInDarkTheme()) Md_theme_dark_premiumGold else Md_theme_light_premiumGold

val ColorScheme.lumioSilver : Color
    @Composable
    get() = if (isSystemInDarkTheme()) Md_theme_dark_lumioSilver else Md_theme_light_lumioSilver

val ColorScheme.lumioBronze : Color
    @Composable
    get() = if (isSystemInDarkTheme()) Md_theme_dark_lumioBronze else Md_theme_light_lumioBronze

val ColorScheme.premiumContainer : Color
    @Composable
    get() = if (isSystemInDarkTheme()) Md_theme_dark_premiumContainer else Md_theme_light_premiumContainer

/**
 * Defaults to the system setting, which is read on each recomposition, so the scheme switches when
 * the device theme changes. Pass useDarkTheme to pin one palette for previews or tests.
 */
@Composable
fun LumioTheme(
    useDarkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Only the color scheme depends on the flag. Shapes and typography are the same in both modes.
    MaterialTheme(
        colorScheme = if (!useDarkTheme) LightColors else DarkColors,
        shapes = shapes,
        typography = typography,
        content = content
    )
}
