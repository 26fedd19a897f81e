/*
 * Builds the one-time-code email verification screen. It turns the view model's state flows into a
 * code field, an error line, a confirm button and a resend section, and sends user actions back to
 * the view model. An effect keyed on the email asks the view model to send the first code. A
 * second effect turns each resend outcome into a snackbar, then clears it. Verifying is gated on a
 * six-character code and on no verify or resend request being in flight. ResendSection reads the
 * cooldown flow itself and adds the zero-cooldown condition to its own gate.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioButton
import com.lanlera.compose.quiz.components.LumioSnackbar
import com.lanlera.compose.quiz.signinsignup.components.OtpInputField
import com.lanlera.compose.quiz.util.supportWideScreen

/**
 * Screen for OTP email verification.
 *
 * @param email User email to verify
 * @param viewModel OtpVerificationViewModel for OTP verification logic
 * @param onVerificationSuccess Callback triggered when OTP is verified successfully
 * @param onNavUp Callback when navigating back
 */
@Composable
fun OtpVerificationScreen(
    email: String,
    viewModel: OtpVerificationViewModel,
    onVerificationSuccess: (User) -> Unit,
    onNavUp: () -> Unit
) {
    // Each collectAsState makes this composable recompose when its flow emits, so every enabled
    // check and message below reads the latest view model state.
    val otpCode by viewModel.otpCode.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isResending by viewModel.isResending.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val errorMessageResId by viewModel.errorMessageResId.collectAsState()
    val isResendSuccessful by viewModel.isResendSuccessful.collectAsState()

    // Trigger the OTP email flow when the screen is first composed
    LaunchedEffect(email) {
        // Keyed on email, so this runs on first composition and again only when a different email
        // is passed, not on every recomposition.
        viewModel.triggerInitialOtp(email)
    }

    // Both remembered values survive recomposition; isLastSnackbarSuccess holds the colour for the
    // snackbar, which is drawn from the host rather than from the status flow.
    val snackbarHostState = remember { SnackbarHostState() }
    var isLastSnackbarSuccess by remember { mutableStateOf(true) }
    // Strings are resolved here during composition because stringResource is composable and cannot
    // be called inside the LaunchedEffect coroutine below.
    val otpResendSuccessMsg = stringResource(R.string.otp_resend_success)
    val otpResendErrorMsg = stringResource(R.string.otp_resend_error)

    // Keyed on the nullable status: null means nothing to report, true picks the success text and
    // false the error text.
    LaunchedEffect(isResendSuccessful) {
        isResendSuccessful?.let { isSuccess ->
            isLastSnackbarSuccess = isSuccess
            // The colour flag is set before showing, so LumioSnackbar picks the matching style for
            // this message.
            val message = if (isSuccess) otpResendSuccessMsg else otpResendErrorMsg
            // showSnackbar suspends until the snackbar is dismissed or times out; if the status
            // changes first, this effect is cancelled and the clear below is skipped.
            snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Short
            )
            // Resetting to null relaunches the effect with nothing to do. It also means a later
            // resend with the same outcome still changes the key and shows a new snackbar.
            viewModel.clearResendStatus()
        }
    }

    // A resource id wins over a raw message. For example, an id plus the message "timeout" shows
    // the localized string, and both null means no error state.
    val displayError = errorMessageResId?.let { stringResource(it) } ?: errorMessage

    // The snackbar host fills the screen with centred content, so the snackbar appears in the
    // middle rather than at the bottom.
    Scaffold(
        topBar = {
            SignInSignUpTopAppBar(
                null,
                title = stringResource(R.string.otp_title),
                onNavUp = onNavUp
            )
        },
        snackbarHost = {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LumioSnackbar(
                    hostState = snackbarHostState,
                    isSuccess = isLastSnackbarSuccess
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        SignInSignUpScreen(
            modifier = Modifier.supportWideScreen(),
            contentPadding = innerPadding
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed spacers set the vertical rhythm between the icon, title, subtitle,
                // field and button.
                Spacer(modifier = Modifier.height(16.dp))
                // Header Icon
                Icon(
                    imageVector = Icons.Outlined.Email,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(24.dp))

                // Header title
                Text(
                    text = stringResource(R.string.otp_check_email),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Subtitle with highlighted email
                val subtitleText = stringResource(R.string.otp_subtitle, email)
                val emailStartIndex = subtitleText.indexOf(email)
                val annotatedString = buildAnnotatedString {
                    append(subtitleText)
                    // If a translation does not contain the email verbatim, indexOf returns -1 and
                    // the text is shown unstyled instead of addStyle getting a negative range.
                    if (emailStartIndex >= 0) {
                        addStyle(
                            style = SpanStyle(
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Medium
                            ),
                            start = emailStartIndex,
                            end = emailStartIndex + email.length
                        )
                    }
                }

                Text(
                    text = annotatedString,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
                Spacer(modifier = Modifier.height(32.dp))

                // OTP Input Field
                OtpInputField(
                    otpCode = otpCode,
                    onOtpCodeChange = viewModel::onOtpCodeChanged,
                    isError = displayError != null,
                    enabled = !isLoading && !isResending,
                    keyboardActions = KeyboardActions(
                        onDone = {
                            if (otpCode.length == 6 && !isLoading && !isResending) {
                                // The keyboard action is not limited by the button's enabled flag,
                                // so it repeats the same six-character and not-busy check.
                                viewModel.verifyOtp(email, otpCode, onVerificationSuccess)
                            }
                        }
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    errorMessage = displayError
                )

                // Error Message section reserving vertical space
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The enclosing Box keeps at least 32dp even when this is null, so the button
                    // below does not jump when an error appears or clears.
                    if (displayError != null) {
                        Text(
                            text = displayError,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 24.dp)
                        )
                    }
                }

                // Verify Button
                LumioButton(
                    onClick = {
                        viewModel.verifyOtp(email, otpCode, onVerificationSuccess)
                    },
                    enabled = otpCode.length == 6 && !isLoading && !isResending,
                    isLoading = isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                ) {
                    // While a verification runs, a small spinner sits before the label inside the
                    // button.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = stringResource(R.string.otp_confirm_button),
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // The resend section receives the loading flags from the parent, so it disables
                // itself during verification as well as during its own resend.
                Spacer(modifier = Modifier.height(24.dp))

                // Resend Section
                ResendSection(
                    viewModel = viewModel,
                    email = email,
                    isLoading = isLoading,
                    isResending = isResending
                )
            }
        }
    }
}

/**
 * Section for resending the OTP code, showing the remaining cooldown when active.
 */
@Composable
private fun ResendSection(
    viewModel: OtpVerificationViewModel,
    email: String,
    isLoading: Boolean,
    isResending: Boolean
) {
    // The cooldown is collected here, not in the parent, so each countdown tick recomposes only
    // this section.
    val cooldownSeconds by viewModel.cooldownSeconds.collectAsState()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.otp_resend_label),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Sending is allowed only when the cooldown has reached zero and neither request is in
        // progress. The result comes back through isResendSuccessful and is shown by the snackbar
        // effect above.
        TextButton(
            onClick = {
                viewModel.sendOtp(email)
            },
            enabled = cooldownSeconds == 0 && !isLoading && !isResending
        ) {
            // With cooldownSeconds = 30 the label is the cooldown string formatted with 30; at 0
            // it switches to the plain resend label.
            val resendText = if (cooldownSeconds > 0) {
                stringResource(R.string.otp_resend_cooldown, cooldownSeconds)
            } else {
                stringResource(R.string.otp_resend_button)
            }
            Text(
                text = resendText,
                style = MaterialTheme.typography.labelLarge,
                color = if (cooldownSeconds == 0 && !isLoading && !isResending) {
                    // This colour test repeats the enabled condition, so a change to one must be
                    // made to the other or the text colour will not match the button state.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f) // Disabled look
                }
            )
        }
    }
}
