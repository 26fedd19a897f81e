/*
 * Sign-in payload of email and password, serializable with kotlinx.serialization.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    val email: String,
    val password: String
)
