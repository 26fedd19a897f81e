/*
 * Renders the e-mail and password sign-in form inside the shared account scaffold and reports the
 * trimmed e-mail and the raw password to the caller. The caller owns the snackbar host, the
 * loading flag and the success styling; this screen keeps only the field state. The e-mail field
 * is pre-filled from email and saved across recreation, while the password is only remembered. One
 * submit lambda gates both the keyboard Done action and the button.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.util.supportWideScreen

/**
 * Sign-in with e-mail and password. The snackbar takes the success colours while
 * [showSuccessStyle] is set (after a password reset).
 */
@Composable
fun SignInScreen(
    email: String?,
    snackbarHostState: SnackbarHostState,
    showSuccessStyle: Boolean,
    isLoading: Boolean,
    onSignInSubmitted: (email: String, password: String) -> Unit,
    onForgotPasswordClick: (email: String) -> Unit,
    onNavUp: () -> Unit,
) {
    // The success flag only changes the snackbar's colours; which message is shown is up to
    // whoever owns snackbarHostState.
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                title = stringResource(R.string.sign_in),
                onNavUp = onNavUp
            )
        },
        snackbarHost = { LumioSnackbarHost(snackbarHostState, isSuccess = showSuccessStyle) }
    ) { innerPadding ->
        SignInSignUpScreen(
            modifier = Modifier.supportWideScreen(),
            contentPadding = innerPadding
        ) {
            // EmailStateSaver lets the typed e-mail survive rotation. The email argument seeds the
            // state only on first creation, so a later change of email doesn't replace what was
            // typed.
            val emailState by rememberSaveable(stateSaver = EmailStateSaver) {
                mutableStateOf<TextFieldState>(EmailState(email))
            }
            // The password state uses plain remember, so it isn't saved: after a configuration
            // change or process recreation the field is empty.
            val passwordState = remember { PasswordState() }
            val passwordFocusRequester = remember { FocusRequester() }
            // Recomputed on each recomposition from both states' isValid; isLoading blocks a
            // second submit while a request is running.
            val canSubmit = emailState.isValid && passwordState.isValid && !isLoading
            val submit = {
                if (canSubmit) onSignInSubmitted(emailState.text.trim(), passwordState.text)
            }

            // Next on the e-mail keyboard moves focus to the password field through the requester
            // attached to it below.
            Email(emailState = emailState, onImeAction = { passwordFocusRequester.requestFocus() })
            Spacer(modifier = Modifier.height(16.dp))
            Password(
                label = stringResource(R.string.password),
                passwordState = passwordState,
                modifier = Modifier.focusRequester(passwordFocusRequester),
                onImeAction = submit
            )
            Spacer(modifier = Modifier.height(24.dp))
            LumioButton(
                onClick = submit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = canSubmit,
                isLoading = isLoading
            ) {
                Text(text = stringResource(R.string.sign_in), style = MaterialTheme.typography.titleMedium)
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The forgot-password link passes the current trimmed e-mail even when it is empty or
            // invalid, and the link isn't disabled while loading.
            TextButton(
                onClick = { onForgotPasswordClick(emailState.text.trim()) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.forgot_password))
            }
        }
    }
}
