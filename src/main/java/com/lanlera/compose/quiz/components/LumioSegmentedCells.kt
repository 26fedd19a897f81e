/*
 * Draws a fixed row of `length` equal boxes, each showing the character of `text` at its index,
 * for a code-entry display that only renders and takes no input. Each cell derives its content and
 * border from the same flags, so callers change the look only through parameters.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun LumioSegmentedCells(
    text: String,
    length: Int,
    modifier: Modifier = Modifier,
    isObscured: Boolean = false,
    isError: Boolean = false,
    isFocused: Boolean = false,
    enabled: Boolean = true,
    cellSize: Dp = 56.dp,
    spacing: Dp = 8.dp
) {
    val cellShape = MaterialTheme.shapes.medium
    // Natural width of the cells plus gaps: 4 cells of 56dp with 8dp spacing give 224 + 24 =
    // 248dp; with length 0 the gap term is clamped to 0, so the total is 0dp.
    val totalWidth = (cellSize * length) + (spacing * (length - 1).coerceAtLeast(0))

    // Fills the parent up to that natural width; in a narrower parent the weighted cells shrink
    // below cellSize, which then only fixes their height.
    Row(
        modifier = modifier
            .widthIn(max = totalWidth)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in 0 until length) {
            // Characters past `length` are never shown, and cells past the end of `text` stay
            // blank.
            val char = text.getOrNull(i)
            val displayChar = if (isObscured && char != null) "•" else char?.toString() ?: ""
            // The first empty cell is current; when text fills every cell, text.length equals
            // length and no cell gets the focus border.
            val isCurrent = isFocused && i == text.length

            // Error colours every cell and overrides the focus highlight.
            val borderColor = when {
                isError -> MaterialTheme.colorScheme.error
                isCurrent -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.outline
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(cellSize)
                    .alpha(if (enabled) 1.0f else 0.38f)
                    .border(
                        width = 2.dp,
                        color = borderColor,
                        shape = cellShape
                    )
                    .background(MaterialTheme.colorScheme.surface, cellShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = displayChar,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = if (isObscured) MaterialTheme.typography.displaySmall else MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
