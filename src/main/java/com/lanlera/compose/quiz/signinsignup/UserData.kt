/*
 * Serializable user record; role and pin default to null when absent from the input.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class UserData(
    val id: String,
    val name: String,
    val email: String,
    val role: String? = null,
    val pin: String? = null,
)
