package com.lanlera.compose.quiz.signinsignup.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Accepts an edit only while it holds at most [otpLength] digits; anything else leaves the code
 * as it was. The cursor stays at the end, as the cells show it.
 */
internal class OtpInputFieldValueChange(
    private val otpLength: Int,
    private val onOtpCodeChange: (String) -> Unit,
    private val textFieldValue: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newValue: TextFieldValue) {
        if (newValue.text.length <= otpLength && newValue.text.all { it.isDigit() }) {
            textFieldValue.value = newValue.copy(selection = TextRange(newValue.text.length))
            onOtpCodeChange(newValue.text)
        }
    }
}
