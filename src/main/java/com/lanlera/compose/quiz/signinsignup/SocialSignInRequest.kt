/*
 * Serializable social sign-in payload that nests the ID token; requestSignUp defaults to true.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class SocialSignInRequest(
    val provider: String,
    val idToken: SocialIdToken,
    val requestSignUp: Boolean = true,
)
