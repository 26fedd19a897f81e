package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.Response

/** Saves the new PIN to the prefs and to the cached logged-in user. */
private class UserRepositoryUpdatePin(
    private val pin: String
) : (Response) -> Result<Unit> {
    /**
     * The response is not inspected; the PIN is saved to prefs even with no cached user.
     */
    override fun invoke(response: Response): Result<Unit> {
        UserRepository.prefsManager.savePin(pin)
        (UserRepository._user as? User.LoggedInUser)?.let { UserRepository._user = it.copy(pin = pin) }
        return Result.Success(Unit)
    }
}

internal fun UserRepository.updatePinResponse(pin: String, response: Response): Result<Unit> =
    UserRepositoryUpdatePin(pin)(response)
