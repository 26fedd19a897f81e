/*
 * Serializable data class pairing a support phone string with an email string.
 */
package com.lanlera.compose.quiz.config

import kotlinx.serialization.Serializable

@Serializable
data class SupportConfig(
    val phone: String,
    val email: String,
)
