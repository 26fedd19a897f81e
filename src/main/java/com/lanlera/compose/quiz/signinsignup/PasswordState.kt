package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.R

/**
 * Both validity and the error shown come from the shared length rule below.
 */
class PasswordState : TextFieldState(
    validator = ::isPasswordValid,
    errorFor = ::passwordValidationError
)

internal fun passwordAndConfirmationValid(password: String, confirmedPassword: String) =
    isPasswordValid(password) && password == confirmedPassword

internal fun isPasswordValid(password: String) = password.length >= 8

/**
 * The 8 passed here must stay equal to the minimum in isPasswordValid.
 */
internal fun passwordValidationError(password: String) = FieldError(
    R.string.error_password_too_short,
    listOf(8)
)

internal fun passwordConfirmationError() = FieldError(
    R.string.error_passwords_mismatch
)
