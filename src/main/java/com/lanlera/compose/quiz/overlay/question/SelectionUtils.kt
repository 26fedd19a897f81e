/*
 * Maps an answer option's state to its background, border and text colors. All three functions use
 * the same order of checks. When results are shown, a selected wrong answer gets the incorrect
 * palette and any other selected option gets primary tones. Unselected options always fall back to
 * neutral colors, whatever their correctness.
 */
package com.lanlera.compose.quiz.overlay.question

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.lanlera.compose.quiz.theme.incorrectAnswer
import com.lanlera.compose.quiz.theme.incorrectAnswerContainer

@Composable
fun getSelectionColor(
    selected: Boolean,
    correct: Boolean,
    showResult: Boolean
) = when {
    showResult && selected && !correct -> MaterialTheme.colorScheme.incorrectAnswerContainer
    // This gives the same color as the plain selected branch, so a correct choice looks unchanged
    // once results show. For example, selected=true, correct=false, showResult=false also reaches
    // primaryContainer.
    showResult && selected && correct -> MaterialTheme.colorScheme.primaryContainer
    selected -> MaterialTheme.colorScheme.primaryContainer
    else -> MaterialTheme.colorScheme.surface
}

@Composable
fun getSelectionBorderColor(
    selected: Boolean,
    correct: Boolean,
    showResult: Boolean
) = when {
    showResult && selected && !correct -> MaterialTheme.colorScheme.incorrectAnswer
    showResult && selected && correct -> MaterialTheme.colorScheme.primary
    selected -> MaterialTheme.colorScheme.primary
    else -> MaterialTheme.colorScheme.outline
}

@Composable
fun getSelectionTextColor(
    selected: Boolean,
    correct: Boolean,
    showResult: Boolean
) = when {
    // Wrong-answer text uses the scheme's onErrorContainer, paired with the custom incorrect
    // container background.
    showResult && selected && !correct -> MaterialTheme.colorScheme.onErrorContainer
    showResult && selected && correct -> MaterialTheme.colorScheme.onPrimaryContainer
    selected -> MaterialTheme.colorScheme.onPrimaryContainer
    else -> MaterialTheme.colorScheme.onSurface
}
