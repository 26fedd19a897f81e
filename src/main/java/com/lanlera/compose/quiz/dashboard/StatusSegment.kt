package com.lanlera.compose.quiz.dashboard

import androidx.compose.ui.graphics.Color

/**
 * Represents a single labelled and coloured segment of a status distribution.
 */
data class StatusSegment(
    val label: String,
    val count: Int,
    val color: Color
)
