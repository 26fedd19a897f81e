/*
 * Serializable error body with every field optional; code is kept as raw JSON rather than a fixed
 * type.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ErrorResponse(
    val message: String? = null,
    val code: JsonElement? = null,
    val errorCode: String? = null,
    val lockTimeRemainingSeconds: Int? = null
)
