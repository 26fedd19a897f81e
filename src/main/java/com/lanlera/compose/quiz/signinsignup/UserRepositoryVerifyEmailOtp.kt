package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.Response

/** Wraps the user read from a verified e-mail OTP response into [Result.Success]. */
private object UserRepositoryVerifyEmailOtp : (Response) -> Result<User> {
    /**
     * Always succeeds; unlike sign-up, NoUserLoggedIn is returned as Success.
     */
    override fun invoke(response: Response): Result<User> = Result.Success(UserRepository.handleAuthResponse(response))
}

internal fun UserRepository.verifyEmailOtpResponse(response: Response): Result<User> =
    UserRepositoryVerifyEmailOtp(response)
