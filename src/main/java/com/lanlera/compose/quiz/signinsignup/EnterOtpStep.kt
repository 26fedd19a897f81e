/*
 * Renders the code-entry step of a password reset and routes its two actions. A submit hands a
 * complete six-character code to onNext, and a resend calls the view model's sendForgetPasswordOtp
 * for the same e-mail. The view model holds the shared state read here: isLoading, isResending and
 * cooldownSeconds. The resend sets isResending itself before the call and clears it in the
 * callback, so the input and both buttons stay disabled until the result arrives. The typed code
 * lives only in this composable.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.signinsignup.components.OtpInputField

/**
 * Second step of the password reset: the 6-digit code sent to [email], with a resend that waits
 * out the view model's cooldown after each new code.
 */
@Composable
internal fun EnterOtpStep(
    email: String,
    viewModel: ResetPasswordViewModel,
    onResendClick: (Result<Unit>) -> Unit,
    onNext: (otp: String) -> Unit,
) {
    // rememberSaveable keeps the typed code across rotation and process recreation; it starts
    // empty, so the confirm button starts disabled.
    var otp by rememberSaveable { mutableStateOf("") }
    // A confirm in flight (isLoading) and a resend in flight (isResending) both count as busy, and
    // while busy the field, the confirm and the resend are all disabled.
    val busy = viewModel.isLoading || viewModel.isResending
    // One guard is shared by the keyboard Done action and the button, so pressing Done on a
    // five-digit code or during a request does nothing, just like the disabled button.
    val submit = { if (otp.length == 6 && !busy) onNext(otp) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.otp_subtitle, email),
            modifier = Modifier.padding(bottom = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // isError is fixed at false, so the cells never show an error state from this step.
        OtpInputField(
            otpCode = otp,
            onOtpCodeChange = { otp = it },
            isError = false,
            enabled = !busy,
            keyboardActions = KeyboardActions(onDone = { submit() }),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(24.dp))
        // isLoading drives the spinner only for a confirm; during a resend the button is just
        // disabled through busy.
        LumioButton(
            onClick = submit,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = otp.length == 6 && !busy,
            isLoading = viewModel.isLoading
        ) {
            Text(text = stringResource(R.string.otp_confirm_button), style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.otp_resend_label),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        TextButton(
            onClick = {
                viewModel.isResending = true
                viewModel.sendForgetPasswordOtp(email) { result ->
                    viewModel.isResending = false
                    // The cooldown starts only after a successful send. On a failure the resend is
                    // usable again as soon as isResending is cleared. Either way the result
                    // reaches onResendClick so the caller can report it.
                    if (result is Result.Success) viewModel.startCooldown()
                    onResendClick(result)
                }
            },
            enabled = viewModel.cooldownSeconds == 0 && !busy
        ) {
            // The same cooldownSeconds value picks the label and disables the button. For example,
            // 30 shows the cooldown text formatted with 30, and 0 shows the plain resend text.
            Text(
                if (viewModel.cooldownSeconds > 0) {
                    stringResource(R.string.otp_resend_cooldown, viewModel.cooldownSeconds)
                } else {
                    stringResource(R.string.otp_resend_button)
                }
            )
        }
    }
}
