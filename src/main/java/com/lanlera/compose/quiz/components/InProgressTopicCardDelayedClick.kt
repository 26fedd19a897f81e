package com.lanlera.compose.quiz.components

import kotlinx.coroutines.delay

/**
 * Waits 100 ms, then calls [onClick].
 */
internal suspend fun inProgressTopicCardDelayedClick(onClick: () -> Unit) {
    // Suspends without blocking; if the calling scope is cancelled first, onClick never runs.
    delay(100)
    onClick()
}
