/*
 * Forwards result values to QuizResultsScreen unchanged.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.runtime.Composable

@Composable
fun QuizResultsRoute(
    points: Int,
    time: String,
    topicName: String?,
    categoryName: String?,
    onClosePressed: () -> Unit
) {
    // Null topic or category names reach the screen as a null title or description.
    QuizResultsScreen(
        score = points,
        timeMMSS = time,
        title = topicName,
        description = categoryName,
        onContinue = onClosePressed
    )
}
