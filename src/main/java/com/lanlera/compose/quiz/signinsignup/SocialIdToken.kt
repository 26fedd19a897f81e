/*
 * Serializable pair holding a social sign-in ID token and its nonce.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

@Serializable
data class SocialIdToken(val token: String, val nonce: String)
