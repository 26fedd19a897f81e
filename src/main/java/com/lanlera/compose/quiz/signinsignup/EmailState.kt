/*
 * Holds e-mail text field state whose validity comes from the platform e-mail pattern matched
 * against the trimmed text, with one fixed error message for any invalid input.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Patterns
import androidx.compose.runtime.saveable.Saver
import com.lanlera.compose.quiz.R

class EmailState(val email: String? = null) : TextFieldState(
    validator = ::isEmailValid,
    errorFor = ::emailValidationError
) {
    init {
        // A null email leaves text as the superclass sets it.
        if (email != null) {
            text = email
        }
    }
}

/**
 * Trimming first lets surrounding spaces pass validation.
 */
internal fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

internal fun emailValidationError(email: String): FieldError = FieldError(R.string.error_email_invalid)

/** Saver for [EmailState], so typed e-mail text survives configuration changes. */
val EmailStateSaver: Saver<TextFieldState, Any> = textFieldStateSaver(EmailState())
