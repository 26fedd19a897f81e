/*
 * Builds the change-password screen from two parts: a route and a stateless screen. The route gets
 * a view model and sends each submission's result either to success navigation or to snackbar
 * error handling. The screen renders three password fields and a submit button, reads the loading
 * flag and hands the three typed texts up through onSubmit. The route passes them to
 * ChangePasswordViewModel.submitPasswordChange. Its callback calls onChangeSuccess on Success, or
 * passes an Error to handleResultError with the shared snackbar host and coroutine scope.
 * Submitting requires all three fields to be valid and no request to be in progress.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.handleResultError

@Composable
fun ChangePasswordRoute(
    onNavUp: () -> Unit,
    onChangeSuccess: () -> Unit = {},
    onSessionExpired: () -> Unit
) {
    val context = LocalContext.current
    // The factory receives the current context, and viewModel() scopes the instance to the nearest
    // ViewModelStoreOwner, so recomposition reuses the same view model and its isLoading state.
    val viewModel: ChangePasswordViewModel = viewModel(
        factory = ChangePasswordViewModelFactory(context)
    )
    // Remembered so that the Scaffold's snackbar host and handleResultError share one host
    // instance across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // This is resolved during composition because stringResource is composable and cannot be
    // called inside the non-composable result callback below.
    val changePasswordErrorMsg = stringResource(R.string.error_change_password_failed)

    ChangePasswordScreen(
        isLoading = viewModel.isLoading,
        onNavUp = onNavUp,
        onSubmit = { currentPassword, newPassword, confirmPassword ->
            viewModel.submitPasswordChange(currentPassword, newPassword, confirmPassword) { result ->
                if (result is Result.Success) {
                    // Any Result that is neither Success nor Error falls through both branches and
                    // is ignored.
                    onChangeSuccess()
                } else if (result is Result.Error) {
                    // Fall back to a generic message when the server sent none
                    val errorResult = if (result.message.isEmpty()) {
                        // Only the message is replaced, and httpCode and errorCode are carried
                        // over unchanged. For example, Error("", 400, code) becomes
                        // Error(changePasswordErrorMsg, 400, code).
                        Result.Error(changePasswordErrorMsg, result.httpCode, result.errorCode)
                    } else {
                        result
                    }
                    // onSessionExpired is handed on along with the error, and handleResultError
                    // decides whether to call it.
                    handleResultError(errorResult, scope, snackbarHostState, onSessionExpired)
                }
            }
        },
        snackbarHostState = snackbarHostState
    )
}

@Composable
fun ChangePasswordScreen(
    isLoading: Boolean,
    onNavUp: () -> Unit,
    onSubmit: (String, String, String) -> Unit,
    snackbarHostState: SnackbarHostState
) {
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(null, "", onNavUp)
        },
        snackbarHost = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LumioSnackbar(snackbarHostState)
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(paddingValues)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each field state is remembered once, so typed text survives recomposition.
            // Submission reads the texts from these objects at call time.
            val currentPasswordState = remember { PasswordState() }
            val newPasswordState = remember { PasswordState() }
            val confirmPasswordState = remember {
                // The confirm state is given the same newPasswordState instance that backs the
                // second field, not a copy.
                ConfirmPasswordState(newPasswordState)
            }

            // This is recomputed on every recomposition from the three isValid flags, so it
            // changes as the user types.
            val canSubmit = currentPasswordState.isValid &&
                    newPasswordState.isValid &&
                    confirmPasswordState.isValid

            Password(
                label = stringResource(R.string.current_password),
                passwordState = currentPasswordState,
                imeAction = ImeAction.Next
            )
            Spacer(modifier = Modifier.height(16.dp))

            Password(
                label = stringResource(R.string.new_password),
                passwordState = newPasswordState,
                placeholder = stringResource(R.string.new_password_placeholder),
                imeAction = ImeAction.Next
            )
            Spacer(modifier = Modifier.height(16.dp))

            Password(
                label = stringResource(R.string.repeat_password),
                passwordState = confirmPasswordState,
                placeholder = stringResource(R.string.confirm_password_placeholder),
                imeAction = ImeAction.Done,
                onImeAction = remember(canSubmit, isLoading, onSubmit) {
                    {
                        // This check mirrors the button's enabled condition, so pressing Done on
                        // the keyboard cannot submit while a field is invalid or a request is
                        // running. The remember keys include canSubmit and isLoading so the lambda
                        // never sees stale values.
                        if (canSubmit && !isLoading) {
                            onSubmit(
                                currentPasswordState.text,
                                newPasswordState.text,
                                confirmPasswordState.text
                            )
                        }
                    }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Keyed only on onSubmit, because this lambda has no guard and reads the field texts
            // when it is invoked. Gating relies entirely on the enabled flag below.
            val onButtonClick = remember(onSubmit) {
                {
                    onSubmit(
                        currentPasswordState.text,
                        newPasswordState.text,
                        confirmPasswordState.text
                    )
                }
            }
            LumioButton(
                onClick = onButtonClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = canSubmit && !isLoading,
                isLoading = isLoading
            ) {
                // While loading, a small spinner is drawn before the label. The label itself stays
                // visible.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(
                    text = stringResource(R.string.reset_password_button),
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
