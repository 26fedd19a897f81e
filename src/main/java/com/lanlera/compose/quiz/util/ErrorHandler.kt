package com.lanlera.compose.quiz.util

import androidx.compose.material3.SnackbarHostState
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Single place to handle errors that trigger side effects (e.g. navigation).
 * When the session has expired, redirect to login; otherwise show the error message.
 */
fun handleResultError(
    result: Result.Error,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onSessionExpired: () -> Unit
) {
    when {
        // Session expiry takes priority: it calls onSessionExpired and shows no snackbar, so the
        // user is redirected rather than shown the error.
        result.isSessionExpired() -> onSessionExpired()
        else -> {
            // Show every error as snackbar message
            scope.launch { snackbarHostState.showSnackbar(result.message) }
        }
    }
}
