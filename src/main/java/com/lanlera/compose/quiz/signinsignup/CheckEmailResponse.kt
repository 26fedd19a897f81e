/*
 * Serializable email-check reply; authMethods defaults to empty when the field is absent.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class CheckEmailResponse(
    val email: String,
    val exists: Boolean,
    val authMethods: List<String> = emptyList(),
)
