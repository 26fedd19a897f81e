/*
 * Checks passwords against the minimum length from AuthConfig; PasswordState gives TextFieldState
 * that check and its too-short error, while separate helpers check that a confirmation matches and
 * build the mismatch error.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.AuthConfig

class PasswordState : TextFieldState(
    validator = ::isPasswordValid,
    errorFor = ::passwordValidationError
)

/**
 * Both must hold, so a long enough password with a different confirmation is still invalid.
 */
internal fun passwordAndConfirmationValid(password: String, confirmedPassword: String) =
    isPasswordValid(password) && password == confirmedPassword

internal fun isPasswordValid(password: String) = password.length >= AuthConfig.Validation.MIN_PASSWORD_LENGTH

/**
 * The length passed here is the same minimum that isPasswordValid checks.
 */
internal fun passwordValidationError(password: String) = FieldError(
    R.string.error_password_too_short,
    listOf(AuthConfig.Validation.MIN_PASSWORD_LENGTH)
)

/**
 * Unlike the length error, it passes no format arguments.
 */
internal fun passwordConfirmationError() = FieldError(
    R.string.error_passwords_mismatch
)
