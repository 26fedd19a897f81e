/*
 * Pairs the Google ID token with the nonce sent in its request.
 */
package com.lanlera.compose.quiz.signinsignup

data class GoogleCredentialResult(val idToken: String, val nonce: String)
