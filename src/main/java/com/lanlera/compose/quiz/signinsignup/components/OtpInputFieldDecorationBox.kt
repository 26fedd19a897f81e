package com.lanlera.compose.quiz.signinsignup.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.lanlera.compose.quiz.components.LumioSegmentedCells

/** Draws the code as [otpLength] cells, with the hidden field laid over them. */
internal class OtpInputFieldDecorationBox(
    private val otpLength: Int,
    private val isError: Boolean,
    private val enabled: Boolean,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val isFocused: Boolean,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(innerTextField: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.Center) {
            LumioSegmentedCells(
                text = textFieldValue.value.text,
                length = otpLength,
                isError = isError,
                isFocused = isFocused,
                enabled = enabled
            )
            Box(modifier = Modifier.matchParentSize()) {
                innerTextField()
            }
        }
    }
}
