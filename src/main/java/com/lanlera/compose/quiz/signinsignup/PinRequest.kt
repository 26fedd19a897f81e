/*
 * Serializable PIN payload; decoding accepts JSON without currentPin because it defaults to null.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class PinRequest(
    val pin: String,
    val currentPin: String? = null
)
