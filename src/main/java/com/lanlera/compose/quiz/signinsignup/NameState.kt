package com.lanlera.compose.quiz.signinsignup

/**
 * Validation state for the name field on the sign-up profile screen.
 * Name cannot be empty or whitespace-only.
 */
class NameState(val name: String? = null) : TextFieldState(
    validator = ::isNameValid,
    errorFor = ::nameValidationError
) {
    init {
        // A null name leaves the field at TextFieldState's initial text.
        if (name != null) {
            text = name
        }
    }
}
