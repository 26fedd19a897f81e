package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Navigation-aware entry point for the OTP Verification screen.
 *
 * Wires the [OtpVerificationViewModel] to the screen and passes
 * success/navigation callbacks to [OtpVerificationScreen].
 */
@Composable
fun OtpVerificationRoute(
    email: String,
    onVerificationSuccess: (user: User) -> Unit,
    onNavUp: () -> Unit,
) {
    val context = LocalContext.current
    // A new factory is built on every recomposition, but viewModel() uses it only when the current
    // ViewModelStoreOwner has no instance yet.
    val factory = OtpVerificationViewModelFactory(context)
    val viewModel: OtpVerificationViewModel = viewModel(factory = factory)
    OtpVerificationScreen(
        email = email,
        viewModel = viewModel,
        onVerificationSuccess = onVerificationSuccess,
        onNavUp = onNavUp,
    )
}
