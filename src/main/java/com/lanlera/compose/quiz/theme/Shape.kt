package com.lanlera.compose.quiz.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

// Material 3 Shape Tokens
val Shapes = Shapes(
    // Extra Small
    extraSmall = RoundedCornerShape(4.dp),

    // Small
    small = RoundedCornerShape(8.dp),

    // Medium
    medium = RoundedCornerShape(12.dp),

    // Large
    large = RoundedCornerShape(16.dp),

    // Extra Large
    extraLarge = RoundedCornerShape(28.dp)
)
