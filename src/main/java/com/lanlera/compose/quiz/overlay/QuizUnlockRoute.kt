/*
 * Passes both callbacks and the nullable cached PIN straight to QuizUnlockScreen without added
 * logic.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.runtime.Composable

/**
 * Route for the actual unlock interaction.
 */
@Composable
fun QuizUnlockRoute(
    onUnlockPressed: () -> Unit,
    onDismiss: () -> Unit,
    cachedPin: String?
) {
    // onDismiss is wired to the screen's onDismissRequest.
    QuizUnlockScreen(
        onUnlockPressed = onUnlockPressed,
        onDismissRequest = onDismiss,
        cachedPin = cachedPin
    )
}
