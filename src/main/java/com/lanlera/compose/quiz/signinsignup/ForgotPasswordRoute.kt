/*
 * Runs a three-step password reset screen in which the view model's currentStep picks the
 * composable to show. Each step's callback calls a view model request, and the Result either moves
 * currentStep forward or shows its message in a snackbar. The flow goes from email to OTP to new
 * password, and a successful reset hands control to onResetSuccess. All steps share one snackbar
 * host and one coroutine scope.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordRoute(
    email: String,
    onNavUp: () -> Unit,
    onResetSuccess: () -> Unit,
    viewModel: ResetPasswordViewModel = viewModel()
) {
    // remember keeps a single host across recompositions, so messages queued from callbacks go to
    // the host the Scaffold displays.
    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends and the Result callbacks are not coroutines, so each message is
    // launched in this scope, which is tied to this composable's lifetime.
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                user = null,
                title = "",
                onNavUp = onNavUp
            )
        },
        snackbarHost = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LumioSnackbar(hostState = snackbarHostState)
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // The callbacks below move the flow by assigning currentStep, and the else branch
            // renders nothing for any other step value.
            when (viewModel.currentStep) {
                ResetStep.EMAIL -> EnterEmailStep(
                    email = email,
                    isLoading = viewModel.isLoading
                ) { email ->
                    viewModel.sendForgetPasswordOtp(email) {
                        // Any Result that is neither Success nor Error leaves the step unchanged
                        // and shows nothing.
                        if (it is Result.Success) {
                            viewModel.currentStep = ResetStep.OTP
                        } else if (it is Result.Error) {
                            scope.launch {
                                snackbarHostState.showSnackbar(it.message)
                            }
                        }
                    }
                }

                ResetStep.OTP -> EnterOtpStep(
                    email = viewModel.email,
                    viewModel,
                    onResendClick = { result ->
                        if (result is Result.Error) {
                            scope.launch {
                                snackbarHostState.showSnackbar(result.message)
                            }
                        }
                    },
                    onNext = { otp ->
                        viewModel.checkOtp(otp) {
                            if (it is Result.Success) {
                                viewModel.currentStep = ResetStep.NEW_PASSWORD
                            } else if (it is Result.Error) {
                                scope.launch {
                                    snackbarHostState.showSnackbar(it.message)
                                }
                            }
                        }
                    }
                )

                ResetStep.NEW_PASSWORD -> EnterNewPasswordStep(
                    isLoading = viewModel.isLoading
                ) { newPassword ->
                    viewModel.resetPassword(viewModel.otp, newPassword) {
                        if (it is Result.Success) {
                            onResetSuccess()
                        } else if (it is Result.Error) {
                            // A failed reset drops back to the OTP step, so the user must enter a
                            // code again before retrying.
                            viewModel.currentStep = ResetStep.OTP
                            scope.launch {
                                snackbarHostState.showSnackbar(it.message)
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }
}
