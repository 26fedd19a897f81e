/*
 * Serializable body carrying the email, one-time code and new password, all three required with no
 * defaults.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.resetPassword.ResetPasswordRequest")
private data class ResetPasswordRequest(
    val email: String,
    val otp: String,
    val password: String
)
