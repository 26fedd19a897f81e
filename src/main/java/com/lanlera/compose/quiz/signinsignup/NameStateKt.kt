@file:JvmName("NameStateKt")

package com.lanlera.compose.quiz.signinsignup

import androidx.compose.runtime.saveable.Saver
import com.lanlera.compose.quiz.R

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
