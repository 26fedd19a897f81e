/*
 * Shows a six-digit one-time code entry whose real input is a `BasicTextField` with transparent
 * text, cursor and selection, so only the decoration box is visible. The caller owns the code
 * string, and the field keeps its own `TextFieldValue` state that is synced from that string.
 * Edits go through `OtpInputFieldValueChange`, which gets the length, the callback and that state.
 * Drawing is handed to `OtpInputFieldDecorationBox` together with the current focus and error
 * flags.
 */
package com.lanlera.compose.quiz.signinsignup.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation

@Composable
fun OtpInputField(
    otpCode: String,
    onOtpCodeChange: (String) -> Unit,
    isError: Boolean,
    enabled: Boolean,
    keyboardActions: KeyboardActions,
    modifier: Modifier = Modifier,
    errorMessage: String? = null,
    autoFocus: Boolean = true
) {
    // Remembered with no key, so a new `otpCode` does not rebuild it; the effect below resyncs it.
    // The cursor starts after the last character.
    val textFieldValue = remember {
        mutableStateOf(TextFieldValue(otpCode, selection = TextRange(otpCode.length)))
    }
    // Replaces the value only when the caller's code differs from what the field holds. Edits
    // already echoed back by the caller are left alone, so their selection is kept. For example,
    // if the field holds "123" and the caller passes "", the text becomes "" with the cursor at 0.
    LaunchedEffect(otpCode) {
        if (textFieldValue.value.text != otpCode) {
            textFieldValue.value = TextFieldValue(otpCode, selection = TextRange(otpCode.length))
        }
    }
    val focusRequester = remember { FocusRequester() }
    val interactionSource = remember { MutableInteractionSource() }
    // Tracks focus through the field's interaction source so the decoration box can draw the
    // focused state.
    val isFocused by interactionSource.collectIsFocusedAsState()

    if (autoFocus) {
        // Keyed on `Unit`, so focus is requested once while this effect stays in composition, not
        // on each recomposition.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }

    // Hides the selection handles and highlight that a long press would otherwise show.
    val invisibleSelectionColors = remember {
        TextSelectionColors(
            handleColor = Color.Transparent,
            backgroundColor = Color.Transparent
        )
    }

    // Drives both accessibility strings and is passed to the change handler and the decoration
    // box.
    val otpLength = 6
    val contentDesc = stringResource(
        id = com.lanlera.compose.quiz.R.string.otp_segmented_input_desc,
        otpLength
    )
    // Formatted with the typed length and the total, for example 3 and 6.
    val stateDesc = stringResource(
        id = com.lanlera.compose.quiz.R.string.otp_segmented_state_desc,
        textFieldValue.value.text.length,
        otpLength
    )

    CompositionLocalProvider(LocalTextSelectionColors provides invisibleSelectionColors) {
        // The raw text, cursor and selection of the underlying field are hidden.
        BasicTextField(
            value = textFieldValue.value,
            onValueChange = OtpInputFieldValueChange(otpLength, onOtpCodeChange, textFieldValue),
            modifier = modifier.focusRequester(focusRequester).semantics(mergeDescendants = false) {
                    contentDescription = contentDesc
                    stateDescription = stateDesc
                    // An error is announced only when `isError` is set and a message is given.
                    if (isError && errorMessage != null) {
                        error(errorMessage)
                    }
                },
            enabled = enabled,
            textStyle = TextStyle.Default.copy(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done
            ),
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            cursorBrush = SolidColor(Color.Transparent),
            interactionSource = interactionSource,
            decorationBox = OtpInputFieldDecorationBox(otpLength, isError, enabled, textFieldValue, isFocused)
        )
    }
}
