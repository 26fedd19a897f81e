/*
 * Composable route for a three-step PIN change (enter current, create new, confirm new), driven by
 * the uiState of ChangePinViewModel. Typed text lives in a TextFieldState, and its first four
 * characters are mirrored into pin, which is submitted only when all four are present. One-shot
 * flags in uiState become navigation callbacks or a snackbar through LaunchedEffects. On the first
 * step, a lockout end time read from UserRepository drives a countdown that disables input and
 * replaces the error text; when it ends, the counters are reset and the error is cleared.
 */
package com.lanlera.compose.quiz.signinsignup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.components.SupportContactDialog
import com.lanlera.compose.quiz.pin.components.PinLayout

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import kotlin.math.ceil

@Composable
fun ChangePinRoute(
    onNavUp: () -> Unit,
    onPinChangedSuccess: () -> Unit,
    onSessionExpired: () -> Unit,
) {
    val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<ChangePinViewModel>()
    val uiState by viewModel.uiState.collectAsState()

    // pinState holds the raw input, while pin is a copy cut to four characters that gates the
    // confirm button and is the value submitted.
    val pinState = remember { TextFieldState() }
    var pin by remember { mutableStateOf("") }

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    val title = when (uiState.step) {
        ChangePinStep.ENTER_CURRENT -> R.string.profile_personal_data_current_pin_title
        ChangePinStep.CREATE_NEW -> R.string.change_pin_new_title
        ChangePinStep.CONFIRM_NEW -> R.string.change_pin_confirm_title
    }
    val buttonText = when (uiState.step) {
        ChangePinStep.CONFIRM_NEW -> R.string.action_confirm
        else -> R.string.next
    }

    // Logged-in email, highlighted in the hint on the first step
    val email = (UserRepository.user as? User.LoggedInUser)?.email
    // The email is styled only if the formatted string contains it; if indexOf returns -1, the
    // hint is shown unstyled.
    val loggedInAsText = if (uiState.step == ChangePinStep.ENTER_CURRENT && email != null) {
        val fullText = stringResource(R.string.logged_in_as, email)
        val start = fullText.indexOf(email)
        buildAnnotatedString {
            append(fullText)
            if (start >= 0) {
                addStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Medium
                    ),
                    start = start,
                    end = start + email.length
                )
            }
        }
    } else {
        null
    }

    // Keyed on the flag, so the callback runs when it turns true and not again while it stays
    // true.
    LaunchedEffect(uiState.success) {
        if (uiState.success) onPinChangedSuccess()
    }

    LaunchedEffect(uiState.unauthorized) {
        if (uiState.unauthorized) onSessionExpired()
    }

    // The snackbar runs in the outer coroutine scope because showSnackbar suspends until
    // dismissed. Clearing networkError restarts this effect, which cancels its own coroutine but
    // not that one.
    LaunchedEffect(uiState.networkError) {
        uiState.networkError?.let { message ->
            coroutineScope.launch {
                snackbarHostState.showSnackbar(message = message)
            }
            viewModel.dismissNetworkErrorForSnackbar()
        }
    }

    // Clears the input on every step change, including the first composition.
    LaunchedEffect(uiState.step) {
        pinState.edit { replace(0, length, "") }
    }

    LaunchedEffect(pinState) {
        // Reading uiState inside the collector gives its current value. With input "12345", pin
        // becomes "1234". Typing after an error clears it.
        snapshotFlow { pinState.text.toString() }.collectLatest { newText ->
            pin = newText.take(4)
            if (uiState.showError && newText.isNotEmpty()) viewModel.dismissError()
        }
    }

    var showForgotPinDialog by remember { mutableStateOf(false) }
    // Read once at first composition, then refreshed after each error, since a failed attempt may
    // set a lock.
    var lockedUntilMillis by remember { mutableLongStateOf(UserRepository.getPinAccessLockedUntil()) }
    var remainingTimeMs by remember { mutableLongStateOf(0L) }
    LaunchedEffect(uiState.showError) {
        if (uiState.showError) lockedUntilMillis = UserRepository.getPinAccessLockedUntil()
    }
    LaunchedEffect(lockedUntilMillis) {
        val nowOnStart = System.currentTimeMillis()
        // The loop polls every 500 ms. When the lock passes, it clears the lock, resets the
        // repository counters and dismisses the error. Setting lockedUntilMillis to 0 restarts
        // this effect, which then does nothing. A lock already expired at start skips the reset.
        if (lockedUntilMillis > nowOnStart) {
            while (lockedUntilMillis > System.currentTimeMillis()) {
                remainingTimeMs = lockedUntilMillis - System.currentTimeMillis()
                delay(500)
            }
            remainingTimeMs = 0L
            lockedUntilMillis = 0L
            UserRepository.resetPinAccessCounters()
            viewModel.dismissError()
        }
    }
    // The lockout only affects the first step. The later steps ignore any remaining time.
    val isInCooldownPeriod = remainingTimeMs > 0 && uiState.step == ChangePinStep.ENTER_CURRENT

    val displayErrorMessage = if (isInCooldownPeriod) {
        // Rounded up, so 61,200 ms gives 62 s, shown with the minutes format as 1 and 2. 400 ms
        // gives 1 s.
        val seconds = (ceil(remainingTimeMs / 1000.0)).toLong().coerceAtLeast(1L)
        if (seconds >= 60) stringResource(R.string.pin_lockout_cooldown_min_sec, seconds / 60, seconds % 60) else stringResource(R.string.pin_lockout_cooldown, seconds)
    } else {
        // A resource error wins over a message string, and both win over the default four-digit
        // hint.
        uiState.errorRes?.let { stringResource(it) } ?: uiState.errorMessage ?: stringResource(R.string.pin_must_be_4_digits)
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        PinLayout(
            title = stringResource(title),
            confirmLabel = stringResource(buttonText),
            pinState = pinState,
            onConfirm = {
                if (pin.length == 4) {
                    // Repeats the length check, so a shorter PIN is never submitted even if the
                    // button is triggered.
                    viewModel.onPinSubmit(pin)
                }
            },
            subtitleAnnotated = loggedInAsText,
            isError = uiState.showError || isInCooldownPeriod,
            errorMessage = displayErrorMessage,
            onClose = onNavUp,
            onSupportClick = if (uiState.step == ChangePinStep.ENTER_CURRENT) { { showForgotPinDialog = true } } else { null },
            isLoading = uiState.isLoading,
            isInputEnabled = !uiState.isLoading && !isInCooldownPeriod,
            isConfirmEnabled = pin.length == 4 && !uiState.isLoading && !isInCooldownPeriod
        )

        // zIndex 100 lifts the dialog above PinLayout. The snackbar, at 200, draws above both.
        AnimatedVisibility(
            visible = showForgotPinDialog,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.zIndex(100f)
        ) {
            SupportContactDialog(
                onDismiss = { showForgotPinDialog = false }
            )
        }

        LumioSnackbarHost(hostState = snackbarHostState, modifier = Modifier.zIndex(200f))
    }
}
