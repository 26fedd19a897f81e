/*
 * Returns the decoration lambda for the OTP text field. LumioSegmentedCells draws the current text
 * of the shared textFieldValue into otpLength cells. The real text field is stacked on top at the
 * same size, so it receives taps and keyboard input while the cells do the drawing.
 */
package com.lanlera.compose.quiz.signinsignup.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.lanlera.compose.quiz.components.LumioSegmentedCells

/** Draws the code as [otpLength] cells, with the hidden field laid over them. */
internal fun OtpInputFieldDecorationBox(
    otpLength: Int,
    isError: Boolean,
    enabled: Boolean,
    textFieldValue: MutableState<TextFieldValue>,
    isFocused: Boolean,
): @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField ->
    Box(contentAlignment = Alignment.Center) {
        // The cells read the text from the MutableState, so they redraw on each accepted edit.
        LumioSegmentedCells(
            text = textFieldValue.value.text,
            length = otpLength,
            isError = isError,
            isFocused = isFocused,
            enabled = enabled
        )
        // matchParentSize sizes the field to the cells without adding to the Box's measured size.
        Box(modifier = Modifier.matchParentSize()) {
            innerTextField()
        }
    }
}
