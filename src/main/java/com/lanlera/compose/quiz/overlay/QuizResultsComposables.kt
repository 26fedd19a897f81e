/*
 * Shows a quiz's outcome as a full-screen, scrollable results page. It turns the score into a
 * PerformanceLevel, which picks both the medal color and the message resource. It then stacks the
 * medal, heading, optional topic and category, score, time and message above a full-width continue
 * button. The private preview lambda renders the same screen with fixed sample values.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.InteractiveMedalBadge
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.quiz.PerformanceLevel
import com.lanlera.compose.quiz.theme.lumioBronze
import com.lanlera.compose.quiz.theme.lumioSilver
import com.lanlera.compose.quiz.theme.premiumGold

/** Continue button label for the quiz results screen. */
private val continueLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.user_continue), style = MaterialTheme.typography.titleMedium)
}

/**
 * Sample data: a score of 100 and a time of "0:45", with a continue action that does nothing.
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

/**
 * The score out of 100 with its medal and PerformanceLevel message, the time as m:ss, and the
 * topic and category names when known. Continue closes the overlay.
 */
@Composable
fun QuizResultsScreen(
    score: Int,
    timeMMSS: String,
    title: String?,
    description: String?,
    onContinue: () -> Unit
) {
    // This level drives both whens below. Both are exhaustive expressions, so adding a level means
    // updating each of them.
    val level = PerformanceLevel.fromScore(score)
    // PERFECT and HIGH share the gold color, so only the message tells those two levels apart.
    val medalColor = when (level) {
        PerformanceLevel.PERFECT, PerformanceLevel.HIGH -> MaterialTheme.colorScheme.premiumGold
        PerformanceLevel.MID -> MaterialTheme.colorScheme.lumioSilver
        PerformanceLevel.LOW -> MaterialTheme.colorScheme.lumioBronze
    }
    val message = when (level) {
        PerformanceLevel.PERFECT -> R.string.result_message_perfect
        PerformanceLevel.HIGH -> R.string.result_message_high
        PerformanceLevel.MID -> R.string.result_message_mid
        PerformanceLevel.LOW -> R.string.result_message_low
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The scroll comes before the system-bar and 24dp padding, so the insets and padding
        // scroll with the content. spacedBy with CenterVertically centers the stack when it is
        // shorter than the screen.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).systemBarsPadding().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {
            InteractiveMedalBadge(color = medalColor, modifier = Modifier.size(96.dp))
            Text(stringResource(R.string.result), style = MaterialTheme.typography.headlineMedium)
            // Null title or description drops that line entirely. The title is inserted into a
            // format resource, while the description is shown as is.
            title?.let { Text(stringResource(R.string.quiz_topic_format, it), style = MaterialTheme.typography.titleMedium) }
            description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // Score and time are printed exactly as passed in. Nothing here clamps the score or
            // formats the time.
            Text("${stringResource(R.string.points_obtained)}: $score", style = MaterialTheme.typography.titleLarge)
            Text("${stringResource(R.string.time)}: $timeMMSS", style = MaterialTheme.typography.titleMedium)
            Text(stringResource(message), style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
            // onContinue is called directly on click, with no extra state change here.
            LumioButton(onClick = onContinue, modifier = Modifier.fillMaxWidth(), content = continueLabel)
        }
    }
}
