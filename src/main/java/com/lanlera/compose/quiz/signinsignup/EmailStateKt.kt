@file:JvmName("EmailStateKt")

package com.lanlera.compose.quiz.signinsignup

import android.util.Patterns
import androidx.compose.runtime.saveable.Saver
import com.lanlera.compose.quiz.R

internal fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

internal fun emailValidationError(email: String): FieldError = FieldError(R.string.error_email_invalid)

/** Saver for [EmailState], so typed e-mail text survives configuration changes. */
val EmailStateSaver: Saver<TextFieldState, Any> = textFieldStateSaver(EmailState())
