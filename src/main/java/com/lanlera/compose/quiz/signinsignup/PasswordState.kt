package com.lanlera.compose.quiz.signinsignup

/**
 * Both validity and the error shown come from the shared length rule below.
 */
class PasswordState : TextFieldState(
    validator = ::isPasswordValid,
    errorFor = ::passwordValidationError
)
