/*
 * Shows the first letter of a category label, uppercased, as that category's icon text.
 */
package com.lanlera.compose.quiz.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.lanlera.compose.quiz.theme.lumioOnBrandSurface

/**
 * Category icon: first letter of category name (uppercase) in headlineMedium style.
 */
@Composable
fun CategoryIcon(
    label: String,
    modifier: Modifier = Modifier,
    contentColor: Color = lumioOnBrandSurface
) {
    // Recomputed only when label changes. An empty label shows "?", and "math" shows "M".
    val letter = remember(label) {
        if (label.isNotEmpty()) label.first().uppercaseChar().toString() else "?"
    }
    Text(
        text = letter,
        style = MaterialTheme.typography.headlineMedium,
        color = contentColor,
        modifier = modifier
    )
}
