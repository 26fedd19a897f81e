/*
 * Serializable request body pairing an email with a type string, registered under a fixed serial
 * name.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.sendVerificationOtp.SendOtpRequest")
data class SendOtpRequest(val email: String, val type: String)
