/*
 * Shows a PIN entry screen that checks the PIN either through the repository's backend call
 * (ACCESS mode) or locally (UNLOCK mode), and blocks input while a lockout runs. Typed text flows
 * from the TextFieldState through snapshotFlow into pinValue, which the confirm handler verifies.
 * A failed attempt sets error state and may set lockedUntil. A LaunchedEffect keyed on lockedUntil
 * then counts down, drives the lockout message and disables input, and clears the stored lockout
 * once it expires. The mode decides which repository lockout timestamp is read and reset. A
 * support dialog and a snackbar host are stacked above the layout by zIndex.
 */
package com.lanlera.compose.quiz.pin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.zIndex

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.components.LumioSnackbarHost
import com.lanlera.compose.quiz.components.SupportContactDialog
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.pin.components.PinLayout
import com.lanlera.compose.quiz.signinsignup.User
import com.lanlera.compose.quiz.signinsignup.UserRepository
import com.lanlera.compose.quiz.util.handleResultError

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import kotlin.math.ceil

/**
 * In ACCESS mode, a remaining lockout longer than 3,600,000 ms (one hour) is shown as a hard
 * lockout in whole hours instead of a minute and second countdown.
 */
private const val HARD_LOCKOUT_THRESHOLD_MS = 60 * 60 * 1000L

/**
 * A stateful Composable template for PIN-based security gates.
 *
 * ## Two operating modes (see [PinGateMode])
 * - [PinGateMode.UNLOCK] verifies the PIN locally and applies local failure-based lockouts.
 * - [PinGateMode.ACCESS] verifies the PIN with the backend and uses its error messages and lockouts.
 *
 * Local lockout behavior in UNLOCK mode is configured via the [PinGateConfig]
 * on [UserRepository.pinGateConfig].
 *
 *
 * @param onSuccess Called when the PIN is verified.
 * @param modifier Modifier applied to the root layout.
 * @param title Main heading text. Defaults to [R.string.enter_pin].
 * @param subtitle Optional subtitle below the title (e.g. "Logged in as user@example.com").
 * @param confirmLabel Button label. Defaults to [R.string.unlock].
 * @param onClose Optional close action passed to the layout.
 * @param pinLength Number of PIN digits expected. Defaults to 4.
 * @param verifyPin Optional PIN check for UNLOCK mode. When null, the PIN is compared with
 *   [UserRepository.storedPin].
 * @param mode Lockout behavior strategy.
 * @param onSessionExpired Called when verification reports an unauthorized session.
 */
@Composable
fun PinGate(
    onSuccess: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.enter_pin),
    subtitle: String? = (UserRepository.user as? User.LoggedInUser)?.email?.let {
        // This default is evaluated during composition, and it is null unless the user is a
        // LoggedInUser with a non-null email.
        stringResource(R.string.logged_in_as, it)
    },
    confirmLabel: String = stringResource(R.string.unlock),
    onClose: (() -> Unit)? = null,
    pinLength: Int = 4,
    verifyPin: ((String) -> Boolean)? = null,
    mode: PinGateMode = PinGateMode.ACCESS,
    onSessionExpired: () -> Unit = {},
) {
    val pinState = remember { TextFieldState() }
    var isError by remember { mutableStateOf(false) }
    var serverErrorMessage by remember { mutableStateOf<String?>(null) }
    var showDialog by remember { mutableStateOf(false) }
    // Read once and remembered, so later repository changes are not seen until this composable
    // leaves and re-enters composition.
    val config = remember { UserRepository.getPinGateConfig() }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var isLoading by remember { mutableStateOf(false) }
    // Holds the typed text cut to pinLength; the confirm button is enabled only when its length
    // equals pinLength exactly.
    var pinValue by remember { mutableStateOf("") }

    val userEmail = (UserRepository.user as? User.LoggedInUser)?.email
    // Only the first occurrence of the email is styled; indexOf cannot return -1 here because
    // contains was checked first. For example, a 10-character email at index 13 gets the span from
    // 13 to 23.
    val annotatedSubtitle = if (subtitle != null && userEmail != null && subtitle.contains(userEmail)) {
        buildAnnotatedString {
            append(subtitle)
            addStyle(
                style = SpanStyle(
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium
                ),
                start = subtitle.indexOf(userEmail),
                end = subtitle.indexOf(userEmail) + userEmail.length
            )
        }
    } else {
        null
    }

    // Keep pinValue in sync (truncated to pinLength) and clear errors when the user types.
    LaunchedEffect(pinState) {
        snapshotFlow { pinState.text.toString() }.collectLatest {
            // With pinLength 4, text "12345" becomes "1234".
            pinValue = it.take(pinLength)
        }
    }

    LaunchedEffect(pinState) {
        snapshotFlow { pinState.text.toString() }.collectLatest {
            // Only non-empty text clears the errors, so the field clear that follows a failed
            // attempt does not erase the error that was just set.
            if (it.isNotEmpty()) {
                isError = false
                serverErrorMessage = null
            }
        }
    }

    // Starts from the persisted timestamp, so a lockout survives leaving and reopening the gate.
    var lockedUntil by remember { mutableLongStateOf(
        if (mode == PinGateMode.ACCESS) UserRepository.getPinAccessLockedUntil() else UserRepository.getPinUnlockLockedUntil()
    ) }
    var timeRemaining by remember { mutableLongStateOf(0L) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Restarts whenever lockedUntil changes; a zero or past value does nothing. While locked,
    // timeRemaining is refreshed every 500 ms.
    LaunchedEffect(lockedUntil) {
        if (lockedUntil > System.currentTimeMillis()) {
            keyboardController?.hide()
            focusManager.clearFocus()
            while (lockedUntil > System.currentTimeMillis()) {
                timeRemaining = lockedUntil - System.currentTimeMillis()
                delay(500)
            }
            timeRemaining = 0
            // Resetting to 0 relaunches this effect, which then exits at once because the
            // condition is false.
            lockedUntil = 0L
            if (mode == PinGateMode.ACCESS) {
                UserRepository.savePinAccessLockedUntil(0L)
            } else {
                UserRepository.savePinUnlockLockedUntil(0L)
            }
            isError = false
        }
    }

    val onVerifyClickLogic: () -> Unit = {
        if (mode == PinGateMode.ACCESS) {
            // Disables input and confirm until the request returns.
            isLoading = true
            scope.launch {
                val result = UserRepository.verifyPin(pinValue)
                isLoading = false
                if (result is Result.Success) {
                    isError = false
                    onSuccess()
                } else if (result is Result.Error) {
                    if (result.isUnauthorized()) {
                        // An unauthorized result hands control to onSessionExpired and leaves the
                        // field untouched.
                        onSessionExpired()
                    } else {
                        pinState.edit { delete(0, length) }
                        // A null httpCode means no HTTP status came back, so the error goes to
                        // handleResultError with the snackbar host instead of the inline error
                        // text.
                        if (result.httpCode == null) {
                            isLoading = false
                            handleResultError(result, scope, snackbarHostState, onSessionExpired)
                        } else {
                            isError = true
                            serverErrorMessage = result.message
                            // Re-reads the persisted access lockout, so any timestamp the
                            // repository stored during verifyPin starts the countdown effect.
                            lockedUntil = UserRepository.getPinAccessLockedUntil()
                        }
                    }
                }
            }
        } else {
            // UNLOCK mode: verify locally, falling back to the stored PIN.
            val currentVerifyPin = verifyPin ?: { pin: String -> pin == UserRepository.getStoredPin() }
            // When verifyPin is null, the entered PIN is compared with the stored PIN.
            if (currentVerifyPin(pinValue)) {
                UserRepository.resetPinUnlockCounters()
                isError = false
                onSuccess()
            } else {
                // The failure count is persisted, so it accumulates across visits until a success
                // resets the counters.
                val failures = UserRepository.getPinUnlockFailures() + 1
                UserRepository.savePinUnlockFailures(failures)

                val lockedUntilTime = PinLockoutPolicy.calculateUnlockLockoutTime(failures, config)
                // A result of 0 or less means no lockout; a positive value is an absolute
                // epoch-millisecond time, compared against System.currentTimeMillis in the
                // countdown effect.
                if (lockedUntilTime > 0) {
                    UserRepository.savePinUnlockLockedUntil(lockedUntilTime)
                    lockedUntil = lockedUntilTime
                }

                pinState.edit { delete(0, length) }
                isError = true
            }
        }
    }

    // Positive only while the countdown loop runs.
    val isLockedDisplay = timeRemaining > 0
    val isHardLockout = isLockedDisplay && mode == PinGateMode.ACCESS && timeRemaining > HARD_LOCKOUT_THRESHOLD_MS

    val errorText = if (isLockedDisplay) {
        if (isHardLockout) {
            // For example, 5,400,000 ms is 1.5 hours, which rounds up to 2.
            val hoursRemaining = (timeRemaining.toDouble() / (60 * 60 * 1000)).let { ceil(it).toLong() }.coerceAtLeast(1)
            stringResource(R.string.pin_lockout_hard, hoursRemaining)
        } else {
            // For example, 125,400 ms rounds up to 126 s and is shown as 2 min 6 s, while 59,001
            // ms rounds up to 60 s and uses the minute format as 1 min 0 s.
            val seconds = (timeRemaining.toDouble() / 1000.0).let { ceil(it).toLong() }.coerceAtLeast(1)

            if (seconds >= 60) {
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                stringResource(id = R.string.pin_lockout_cooldown_min_sec, minutes, remainingSeconds)
            } else {
                stringResource(R.string.pin_lockout_cooldown, seconds)
            }
        }
    } else {
        // The server message takes precedence over the generic incorrect-PIN text; either is shown
        // only while the error flag is set.
        serverErrorMessage ?: stringResource(R.string.incorrect_pin)
    }

    LaunchedEffect(showDialog) {
        if (showDialog) {
            // Removes focus so the keyboard does not cover the dialog.
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The error state is forced on during a lockout, and both input and confirm are disabled
        // while locked or loading.
        PinLayout(
            title = title,
            confirmLabel = confirmLabel,
            pinState = pinState,
            onConfirm = onVerifyClickLogic,
            modifier = Modifier.fillMaxSize(),
            subtitle = subtitle,
            subtitleAnnotated = annotatedSubtitle,
            onClose = onClose,
            onSupportClick = { showDialog = true },
            isError = isError || isLockedDisplay,
            errorMessage = errorText,
            isLoading = isLoading,
            isInputEnabled = !isLockedDisplay && !isLoading,
            isConfirmEnabled = !isLockedDisplay && !isLoading && pinValue.length == pinLength
        )

        // zIndex 100 places the dialog above the layout.
        AnimatedVisibility(
            visible = showDialog,
            modifier = Modifier.zIndex(100f),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            SupportContactDialog(onDismiss = { showDialog = false })
        }

        // zIndex 200 keeps snackbars above the support dialog.
        LumioSnackbarHost(hostState = snackbarHostState, modifier = Modifier.zIndex(200f))
    }
}
