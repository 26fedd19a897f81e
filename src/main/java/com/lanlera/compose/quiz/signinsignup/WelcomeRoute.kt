/*
 * Builds the welcome entry point: it gets a view model through a factory bound to the current
 * context, passes its loading flag to the screen and shows its network errors, then sends user
 * actions back to it. Errors from the continue, Google and network paths all appear on one
 * remembered snackbar host. Google sign-in runs in the composition's coroutine scope: it waits for
 * the credential helper first, and only a success passes the token and nonce to the view model.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

/**
 * Shown only when the route is opened with sessionExpired set to true.
 */
private const val SESSION_EXPIRED_MESSAGE = "Tu sesión ha expirado"

/**
 * Ruta welcome: conecta WelcomeViewModel con [WelcomeScreen] y maneja navegación y Google Sign-In.
 */
@Composable
fun WelcomeRoute(
    sessionExpired: Boolean = false,
    onNavigateToSignIn: (String) -> Unit,
    onNavigateToSignUp: (String) -> Unit,
    onNavigateToHome: () -> Unit
) {
    val context = LocalContext.current
    // A new factory is built on every recomposition, but viewModel() only uses it when no instance
    // for this owner exists yet.
    val factory = WelcomeViewModelFactory(context)
    val viewModel: WelcomeViewModel = viewModel(factory = factory)
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the flag across configuration changes, so rotating the device does
    // not show the notice again.
    val sessionExpiredShown = rememberSaveable { mutableStateOf(false) }

    // Se lanza una sola vez; el flag guardado evita repetir el aviso tras recrear la pantalla
    LaunchedEffect(Unit) {
        if (sessionExpired && !sessionExpiredShown.value) {
            sessionExpiredShown.value = true
            snackbarHostState.showSnackbar(SESSION_EXPIRED_MESSAGE)
        }
    }

    val isLoading by viewModel.isLoading.collectAsState(initial = false)
    val networkError by viewModel.networkError.collectAsState()

    // Keyed on the error value, so each new non-null message restarts the effect. showSnackbar
    // suspends until the snackbar is dismissed, and the later reset to null lets an identical
    // message trigger the effect again.
    LaunchedEffect(networkError) {
        networkError?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.clearNetworkError()
        }
    }

    WelcomeScreen(
        snackbarHostState = snackbarHostState,
        isLoading = isLoading,
        onContinue = { email ->
            viewModel.handleContinue(
                email = email,
                onNavigateToSignIn = onNavigateToSignIn,
                onNavigateToSignUp = onNavigateToSignUp,
                onGoogleOnlyAccountDetected = {
                    val errorMessage = context.getString(R.string.welcome_google_only_account)
                    scope.launch {
                        // The callback runs outside a coroutine, so the suspending snackbar call
                        // is launched in the remembered scope.
                        snackbarHostState.showSnackbar(errorMessage)
                    }
                }
            )
        },
        onGoogleSignIn = {
            scope.launch {
                when (val result = GoogleAuthHelper.getGoogleCredential(context)) {
                    is Result.Success -> {
                        // Destructures the credential result into the ID token and nonce passed on
                        // below.
                        val (idToken, nonce) = result.data
                        viewModel.signInWithGoogleToken(
                            idToken,
                            nonce,
                            onNavigateToHome,
                            { errorMessage ->
                                scope.launch { snackbarHostState.showSnackbar(errorMessage) }
                            }
                        )
                    }
                    is Result.Error -> {
                        // An error with a blank message is dropped without showing a snackbar.
                        if (result.message.isNotBlank()) {
                            snackbarHostState.showSnackbar(result.message)
                        }
                    }
                    else -> { }
                }
            }
        }
    )
}
