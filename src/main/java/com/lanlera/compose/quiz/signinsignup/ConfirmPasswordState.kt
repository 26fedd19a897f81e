/*
 * Confirmation field checked against the linked password's current text; its error appears only
 * when showErrors returns true.
 */
package com.lanlera.compose.quiz.signinsignup

class ConfirmPasswordState(private val passwordState: PasswordState) : TextFieldState() {
    override val isValid get() = passwordAndConfirmationValid(passwordState.text, text)
    override val error: FieldError? get() {
        if (showErrors()) {
            return passwordConfirmationError()
        }
        return null
    }
}
