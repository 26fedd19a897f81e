/*
 * Serializable request payload with a single string field, currentPin, for kotlinx.serialization.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPinRequest(val currentPin: String)
