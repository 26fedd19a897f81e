/*
 * Connects the sign-in screen to SignInViewModel, which is built through a factory from the
 * current context. Loading and success-style flags live in remembered state and are passed to
 * SignInScreen together with the sign-in and forgot-password callbacks. Each sign-in result either
 * goes to OTP verification, completes sign-in, or shows its message in a snackbar.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

@Composable
fun SignInRoute(
    email: String?,
    resetSuccess: Boolean = false,
    onResetSuccessHandled: () -> Unit = {},
    onSignInSubmitted: () -> Unit,
    onNavigateToOtpVerification: (String) -> Unit,
    onNavigateToForgotPassword: (String) -> Unit,
    onNavUp: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val factory = SignInViewModelFactory(context)
    val model: SignInViewModel = viewModel(factory = factory)
    var isLoading by remember { mutableStateOf(false) }
    var showSuccessStyle by remember { mutableStateOf(false) }

    // onResetSuccessHandled runs first so the caller can clear the flag. That may change this
    // effect's key and cancel its coroutine, so the snackbar is launched in the remembered scope
    // instead.
    LaunchedEffect(resetSuccess) {
        if (resetSuccess) {
            showSuccessStyle = true
            onResetSuccessHandled()
            scope.launch {
                snackbarHostState.showSnackbar(context.getString(R.string.reset_password_success))
                // Runs only after showSnackbar returns, when the snackbar is dismissed, so the
                // success style lasts as long as the message.
                showSuccessStyle = false
            }
        }
    }

    val onSignIn: (String, String) -> Unit = { emailVal, password ->
        isLoading = true
        model.signIn(emailVal, password) { result ->
            if (result is Result.Success) {
                // An unverified user goes to OTP with the typed email, not the email parameter.
                if (result.data is User.UnverifiedUser) {
                    onNavigateToOtpVerification(emailVal)
                } else {
                    onSignInSubmitted()
                }
            } else if (result is Result.Error) {
                // This error code takes the same OTP route as an unverified success.
                if (result.errorCode == "EMAIL_NOT_VERIFIED") {
                    onNavigateToOtpVerification(emailVal)
                } else {
                    scope.launch { snackbarHostState.showSnackbar(result.message) }
                }
            }
            // Cleared after any result, so the loading state never sticks.
            isLoading = false
        }
    }

    // Keyed on the navigation callback, so the lambda stays the same across recompositions until
    // that callback changes.
    val onForgotPassword = remember(onNavigateToForgotPassword) {
        { currentEmail: String -> onNavigateToForgotPassword(currentEmail) }
    }

    SignInScreen(
        email = email,
        snackbarHostState = snackbarHostState,
        showSuccessStyle = showSuccessStyle,
        isLoading = isLoading,
        onSignInSubmitted = onSignIn,
        onForgotPasswordClick = onForgotPassword,
        onNavUp = onNavUp
    )
}
