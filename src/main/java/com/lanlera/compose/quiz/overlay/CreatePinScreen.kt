/*
 * Shows a dialog where the user types a PIN and submits it through CreatePinViewModel. Text typed
 * into a TextFieldState is copied into pinText by a snapshot flow. Confirming sends pinText to the
 * view model, then calls onPinCreated on success or sets isError otherwise.
 */
package com.lanlera.compose.quiz.overlay

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.pin.components.PinLayout
import kotlinx.coroutines.flow.collectLatest

@Composable
fun CreatePinScreen(
    onPinCreated: () -> Unit,
    onClose: () -> Unit
) {
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        val viewModel: CreatePinViewModel = viewModel()
        val pinState = remember { TextFieldState() }
        var isError by remember { mutableStateOf(false) }
        var pinText by remember { mutableStateOf("") }

        // The key is the remembered pinState, so the collector starts once and runs while the
        // dialog content stays composed.
        LaunchedEffect(pinState) {
            snapshotFlow { pinState.text.toString() }
                .collectLatest { text ->
                    // Only the first 4 characters count as the PIN
                    pinText = text.take(4)
                    // Any edit, including the initial empty emission, clears the error, so the
                    // message goes away as soon as the user types again.
                    isError = false
                }
        }

        val titleText = stringResource(R.string.create_pin_title)
        val descriptionText = stringResource(R.string.create_pin_description)
        val continueText = stringResource(R.string.create_pin_continue)
        val errorMsg = stringResource(R.string.pin_must_be_4_digits)

        // The lambda reads pinText state when it is called, so it sees the latest text even though
        // pinText is not a key.
        val updatePinAndClose = remember(viewModel, onPinCreated) {
            {
                // For example, "12" sets isError without calling the view model, while typing
                // "123456" leaves pinText "1234", which passes.
                if (pinText.length == 4) {
                    // The callback runs inside the view model's coroutine once the repository call
                    // returns.
                    viewModel.updatePin(pinText) { success ->
                        if (success) {
                            onPinCreated()
                        } else {
                            isError = true
                        }
                    }
                } else {
                    isError = true
                }
            }
        }

        PinLayout(
            title = titleText,
            confirmLabel = continueText,
            pinState = pinState,
            onConfirm = updatePinAndClose,
            subtitle = descriptionText,
            onClose = onClose,
            isError = isError,
            errorMessage = errorMsg,
            isConfirmEnabled = pinText.length == 4
        )
    }
}
