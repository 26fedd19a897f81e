package com.lanlera.compose.quiz.signinsignup

class EmailState(val email: String? = null) : TextFieldState(
    validator = ::isEmailValid,
    errorFor = ::emailValidationError
) {
    init {
        // A null email keeps whatever text TextFieldState starts with.
        if (email != null) {
            text = email
        }
    }
}
