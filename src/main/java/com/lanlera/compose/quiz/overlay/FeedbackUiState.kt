/*
 * Groups two colors with an optional icon and message; a null icon or message leaves that element
 * out.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class FeedbackUiState(
    val nextButtonColor: Color,
    val bottomBarColor: Color,
    val feedbackIcon: ImageVector?,
    val feedbackMessage: String?
)
