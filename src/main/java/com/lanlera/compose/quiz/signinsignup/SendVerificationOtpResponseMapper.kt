/*
 * The mapper returns Success(Unit) for every response, ignoring its status code and body.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.Response

private val SendVerificationOtpResponseMapper: (Response) -> Result<Unit> = { Result.Success(Unit) }

/**
 * Exposes the private mapper to UserRepository callers.
 */
internal fun UserRepository.sendVerificationOtpResponse(response: Response): Result<Unit> =
    SendVerificationOtpResponseMapper(response)
