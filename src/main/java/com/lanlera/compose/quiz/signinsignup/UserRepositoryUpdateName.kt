/*
 * Turns an update-name HTTP response into the updated logged-in user and keeps in-memory and saved
 * state in step. It needs a cached LoggedInUser in UserRepository._user and returns an error
 * before it reads the body if there is none. The name comes from the response when present and
 * otherwise from the requested name. It is then copied onto the cached user, written back to _user
 * and saved through prefsManager.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.Response
import org.json.JSONObject

/**
 * Reads the updated name from `{ "user": { "name": ... } }` or a top-level `name`, falling back to the
 * requested name, and stores the updated user.
 */
private class UserRepositoryUpdateName(
    private val name: String
) : (Response) -> Result<User.LoggedInUser> {
    override fun invoke(response: Response): Result<User.LoggedInUser> {
        val current = UserRepository._user as? User.LoggedInUser
            ?: return Result.Error(UserRepository.appContext.getString(R.string.error_not_logged_in))
        // The body can be read only once, so it is read here a single time.
        val respBody = response.body?.string()
        return if (respBody != null) {
            val updatedName = try {
                val jObj = JSONObject(respBody)
                when {
                    // For example, a body of {"user":{"id":1}} has no name, so the requested name
                    // is kept, while {"name":"Ann"} gives Ann.
                    jObj.has("user") -> jObj.getJSONObject("user").let { if (it.has("name")) it.getString("name") else name }
                    jObj.has("name") -> jObj.getString("name")
                    else -> name
                }
            } catch (e: Exception) {
                Log.e("UserRepository", "Failed to parse update user response", e)
                // Malformed JSON is not treated as a failure; the requested name is used instead.
                name
            }
            val updatedUser = current.copy(name = updatedName)
                .apply { UserRepository._user = this }
            UserRepository.prefsManager.saveUserData(updatedUser.id, updatedUser.name, updatedUser.email, updatedUser.pin)
            Result.Success(updatedUser)
        } else {
            // A null body leaves both the cached user and the saved user unchanged.
            Result.Error(UserRepository.appContext.getString(R.string.error_unknown))
        }
    }
}

internal fun UserRepository.updateNameResponse(name: String, response: Response): Result<User> =
    UserRepositoryUpdateName(name)(response)
