package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.saveable.Saver
import com.lanlera.compose.quiz.R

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

/**
 * Blank covers empty and whitespace-only input, so "   " is invalid.
 */
internal fun isNameValid(name: String): Boolean = name.isNotBlank()

/**
 * The message ignores the input because blank is the only failure.
 */
internal fun nameValidationError(name: String): FieldError = FieldError(
    resId = R.string.error_name_blank
)

/** Saver for [NameState] so edited name survives configuration changes and process death. */
val NameStateSaver: Saver<TextFieldState, Any> = textFieldStateSaver(NameState())
