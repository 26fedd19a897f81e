package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for changing the password; other sessions are revoked by default.
 */
@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.changePassword.ChangePasswordRequest")
data class ChangePasswordRequest(
    val newPassword: String,
    val currentPassword: String,
    val revokeOtherSessions: Boolean = true
)
