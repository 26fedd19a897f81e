/*
 * Holds a user's id, name, email and an optional pin.
 */
package com.lanlera.compose.quiz.data

data class UserData(
    val id: String,
    val name: String,
    val email: String,
    val pin: String?
)
