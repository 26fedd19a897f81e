/*
 * Serializable email-and-OTP payload whose explicit serial name fixes its type identifier
 * regardless of where the class lives.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.verifyEmailOtp.VerifyOtpRequest")
data class VerifyOtpRequest(val email: String, val otp: String)
