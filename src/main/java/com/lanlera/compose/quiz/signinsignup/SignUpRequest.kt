/*
 * A serializable sign-up payload whose two acceptance timestamps are optional and default to null.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class SignUpRequest(
    val name: String,
    val email: String,
    val password: String,
    val termsAcceptedAt: String? = null,
    val privacyAcceptedAt: String? = null
)
