/*
 * Serializable JSON body that pairs an e-mail with its one-time code.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeRequest(
    val email: String,
    val otp: String
)
