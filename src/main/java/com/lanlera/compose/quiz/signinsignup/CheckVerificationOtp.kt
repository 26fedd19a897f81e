package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.Response

/**
 * Checks a verification OTP for the given email.
 *
 * POST /api/email-otp/check-verification-otp
 * Body: { email, otp }
 *
 * The response body is ignored; a successful call maps to Result.Success(Unit).
 */
internal suspend fun UserRepository.checkVerificationOtp(
    email: String,
    otp: String
): Result<Unit> = executePost(
    url = "${ApiConfig.BASE_URL}/api/email-otp/check-verification-otp",
    body = VerifyCodeRequest(email = email, otp = otp),
    bodySerializer = VerifyCodeRequest.serializer(),
    responseMapper = { _: Response -> Result.Success(Unit) },
    logTag = "checkVerificationOtp"
)
