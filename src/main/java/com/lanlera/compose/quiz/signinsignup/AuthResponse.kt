/*
 * Serializable model of an authentication response carrying user data.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

/**
 * When decoding, token and redirect fall back to null and false if absent, but user must be
 * present.
 */
@Serializable
data class AuthResponse(
  val token: String? = null,
  val user: UserData,
  val redirect: Boolean = false
)
