/*
 * Serializable request body holding an email and a type that defaults to the forget-password
 * literal.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.sendForgetPasswordOtp.ForgetPasswordRequest")
private data class ForgetPasswordRequest(
    val email: String,
    val type: String = "forget-password"
)
