/*
 * Defines paired light and dark palettes as top-level Compose colors, where every light_ role has
 * a dark_ counterpart with the same suffix, beyond the standard Material 3 roles. Warning,
 * incorrect-answer, premium and lumio entries add app-specific roles, and one brand on-color has
 * no light or dark split. A String extension turns color text into a Color and returns a fixed
 * fallback instead of throwing.
 */
package com.lanlera.compose.quiz.theme

import androidx.compose.ui.graphics.Color

// --- LIGHT THEME COLORS ---
val md_theme_light_primary = Color(0xFF26BAA5)
/**
 * Each literal is packed as 0xAARRGGBB, so the leading FF byte makes every palette entry fully
 * opaque.
 */
val md_theme_light_onPrimary = Color(0xFF1E3140)
val md_theme_light_primaryContainer = Color(0xFFDDF3EF)
val md_theme_light_onPrimaryContainer = Color(0xFF198272)
val md_theme_light_secondary = Color(0xFF375F7A)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFC9DBE8)
val md_theme_light_onSecondaryContainer = Color(0xFF2B485D)
/**
 * Tertiary repeats the primary and primary-container values, but onTertiary differs from
 * onPrimary.
 */
val md_theme_light_tertiary = Color(0xFF26BAA5)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFDDF3EF)
val md_theme_light_onTertiaryContainer = Color(0xFF198272)
val md_theme_light_error = Color(0xFFE11D48)
val md_theme_light_errorContainer = Color(0xFFFFE4E6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF4C0519)

val md_theme_light_background = Color(0xFFF4F7FA)
val md_theme_light_onBackground = Color(0xFF1E3140)

val md_theme_light_surface = Color(0xFFFFFFFF)
val md_theme_light_onSurface = Color(0xFF1E3140)
val md_theme_light_surfaceVariant = Color(0xFFE5EDF4)
val md_theme_light_onSurfaceVariant = Color(0xFF375F7A)

val md_theme_light_outline = Color(0xFFBDD0DE)
val md_theme_light_inverseOnSurface = Color(0xFFF4F7FA)
val md_theme_light_inverseSurface = Color(0xFF1E3140)
/**
 * inversePrimary and surfaceTint reuse the primary value rather than a contrasting one.
 */
val md_theme_light_inversePrimary = Color(0xFF26BAA5)
val md_theme_light_surfaceTint = Color(0xFF26BAA5)
val md_theme_light_warning = Color(0xFFF59E0B)
val md_theme_light_warningContainer = Color(0xFFFEF3C7)
/**
 * Both incorrect-answer colors equal error and errorContainer, so changing one pair does not
 * update the other.
 */
val md_theme_light_incorrectAnswer = Color(0xFFE11D48)
val md_theme_light_incorrectAnswerContainer = Color(0xFFFFE4E6)

val md_theme_light_premiumGold = Color(0xFFE0A100)
val md_theme_light_premiumContainer = Color(0xFFFFF3D6)

val md_theme_light_lumioSilver = Color(0xFFA3A8B7)
val md_theme_light_lumioBronze = Color(0xFFBF8970)


// --- DARK THEME COLORS ---
val md_theme_dark_primary = Color(0xFF26BAA5)
val md_theme_dark_onPrimary = Color(0xFF1E3140)
val md_theme_dark_primaryContainer = Color(0xFF0A3B34)
val md_theme_dark_onPrimaryContainer = Color(0xFF209E8C)

val md_theme_dark_secondary = Color(0xFFA0BDD2)
val md_theme_dark_onSecondary = Color(0xFF1E3140)
val md_theme_dark_secondaryContainer = Color(0xFF1E3140)
val md_theme_dark_onSecondaryContainer = Color(0xFF2B485D)

val md_theme_dark_tertiary = Color(0xFF26BAA5)
val md_theme_dark_onTertiary = Color(0xFF1E3140)
val md_theme_dark_tertiaryContainer = Color(0xFF0A3B34)
val md_theme_dark_onTertiaryContainer = Color(0xFF209E8C)

val md_theme_dark_error = Color(0xFFF43F5E)
val md_theme_dark_errorContainer = Color(0xFF4C0519)
val md_theme_dark_onError = Color(0xFF1E3140)
val md_theme_dark_onErrorContainer = Color(0xFFF43F5E)

val md_theme_dark_background = Color(0xFF0F1920)
val md_theme_dark_onBackground = Color(0xFFFFFFFF)

val md_theme_dark_surface = Color(0xFF1E3140)
val md_theme_dark_onSurface = Color(0xFFFFFFFF)
val md_theme_dark_surfaceVariant = Color(0xFF2B485D)
val md_theme_dark_onSurfaceVariant = Color(0xFFA0BDD2)

val md_theme_dark_outline = Color(0xFF435E71)
val md_theme_dark_inverseOnSurface = Color(0xFF0F1920)
val md_theme_dark_inverseSurface = Color(0xFFFFFFFF)
val md_theme_dark_inversePrimary = Color(0xFF26BAA5)
val md_theme_dark_surfaceTint = Color(0xFF26BAA5)
val md_theme_dark_warning = Color(0xFFFBBF24)
val md_theme_dark_warningContainer = Color(0xFF78350F)
val md_theme_dark_incorrectAnswer = Color(0xFFF87171)
val md_theme_dark_incorrectAnswerContainer = Color(0xFF7F1D1D)

val md_theme_dark_premiumGold = Color(0xFFFBBF24)
val md_theme_dark_premiumContainer = Color(0xFF4A3600)

val md_theme_dark_lumioSilver = Color(0xFFBCC1CD)
val md_theme_dark_lumioBronze = Color(0xFFD4A373)

/**
 * A single constant serves both themes, so it stays white on dark backgrounds too.
 */
val lumioOnBrandSurface = Color.White

/**
 * The receiver is non-null, so only malformed text reaches the fallback.
 */
fun String.toComposeColor(): Color {
    return try {
        // parseColor returns an ARGB Int, wrapped by the Int Color constructor; text such as
        // "teal" or "ff0000" without a leading # is rejected with an exception.
        Color(android.graphics.Color.parseColor(this))
    } catch (e: Exception) {
        Color(0xFF00796B) // Fallback for unparseable color strings
    }
}
