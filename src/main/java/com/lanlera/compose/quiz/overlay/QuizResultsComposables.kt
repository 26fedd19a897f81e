package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanlera.compose.quiz.R

/** Continue button label for the quiz results screen. */
private val continueLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.user_continue), style = MaterialTheme.typography.titleMedium)
}

/**
 * Renders with fixed sample values. The time is passed preformatted as minutes:seconds, and
 * onContinue is empty, so pressing continue does nothing.
 */
private val previewQuizResults: @Composable () -> Unit = {
    QuizResultsScreen(
        score = 100,
        timeMMSS = "0:45",
        title = "Patrones de Arquitectura",
        description = "Ingeniería de Software",
        onContinue = {}
    )
}
