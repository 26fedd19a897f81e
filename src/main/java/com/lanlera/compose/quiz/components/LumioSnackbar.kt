package com.lanlera.compose.quiz.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows the host's snackbars: success ones in the primary colours, others as errors. */
@Composable
fun LumioSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    isSuccess: Boolean = false,
) {
    SnackbarHost(hostState = hostState, modifier = modifier) { data ->
        Snackbar(
            snackbarData = data,
            containerColor = if (isSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            contentColor = if (isSuccess) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onError,
        )
    }
}

/** The same host under the name some screens use; isError = false styles it as a success. */
@Composable
fun LumioSnackbar(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    isSuccess: Boolean = false,
    isError: Boolean = !isSuccess,
) = LumioSnackbarHost(hostState = hostState, modifier = modifier, isSuccess = !isError)
