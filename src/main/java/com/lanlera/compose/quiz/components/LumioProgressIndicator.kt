/*
 * Draws a full-width, rounded linear progress bar by wrapping Material 3's
 * LinearProgressIndicator. The Float overload wraps its value in a lambda and hands off to the
 * lambda overload, so both share the same sizing, clipping and theme-based default colors.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A customizable progress indicator for Lumio.
 * Thin, rounded progress bar.
 */
@Composable
fun LumioProgressIndicator(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    height: Dp = 8.dp,
    shape: Shape = MaterialTheme.shapes.small,
    color: Color = MaterialTheme.colorScheme.primary,
    trackColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
) {
    // The caller's modifier goes first, so its constraints bound fillMaxWidth. Clipping comes
    // after height so the shape's rounding follows the final bar size.
    LinearProgressIndicator(
        progress = progress,
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape),
        color = color,
        trackColor = trackColor
    )
}

/**
 * Overload for static progress value.
 */
@Composable
fun LumioProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 8.dp,
    shape: Shape = MaterialTheme.shapes.small,
    color: Color = MaterialTheme.colorScheme.primary,
    trackColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
) {
    // The lambda captures the fixed value, so a new value reaches the bar only through
    // recomposition with a new argument.
    LumioProgressIndicator(
        progress = { progress },
        modifier = modifier,
        height = height,
        shape = shape,
        color = color,
        trackColor = trackColor
    )
}
