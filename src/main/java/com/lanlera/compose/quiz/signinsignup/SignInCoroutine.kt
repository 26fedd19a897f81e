/*
 * Signs a user in with email and password by posting a JSON body to the email sign-in endpoint and
 * turning the HTTP reply into a Result. The internal extension signInRequest builds the private
 * class and calls it inside coroutineScope. A successful reply is parsed by
 * UserRepository.handleAuthResponse and, for a logged-in user, the stored preferences record that
 * the account has a password. A failed reply yields Result.Error built from the server's error
 * body, the status code and a fallback string. Any thrown exception becomes a Result.Error with a
 * user-facing message.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private class SignInCoroutine(
    private val email: String,
    private val password: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<User> {
        return try {
            val requestBody = UserRepository.json.encodeToString(
                SignInRequest(email, password)
            )
            val request = Request.Builder()
                .url("${ApiConfig.BASE_URL}/auth/sign-in/email")
                .post(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
                .addHeader("Content-Type", "application/json")
                .build()

            // execute() blocks until the reply arrives, and use closes the response on every path
            // so its body is released.
            UserRepository.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val user = UserRepository.handleAuthResponse(response)
                    // prefsManager is lateinit and may not be set up yet
                    if (user is User.LoggedInUser)
                        // If reading prefsManager throws, getOrNull yields null and the save is
                        // skipped rather than failing the sign-in.
                        runCatching { UserRepository.prefsManager }.getOrNull()?.saveHasPassword(true)
                    Result.Success(user)
                } else {
                    // The body can be read only once, so it is kept here, and a null body leaves
                    // errorResponse null.
                    val errorBody = response.body?.string()
                    val errorResponse = errorBody?.let {
                        // A body that is not valid ErrorResponse JSON gives null instead of
                        // throwing, so resolveHttpErrorMessage then receives a null message.
                        runCatching { UserRepository.json.decodeFromString<ErrorResponse>(it) }.getOrNull()
                    }
                    // The error code may be any JSON element. A primitive gives its raw content,
                    // so a JSON string "abc" becomes abc without quotes. Any other element gives
                    // its JSON text.
                    Result.Error(
                        resolveHttpErrorMessage(
                            UserRepository.appContext,
                            response.code,
                            errorResponse?.message,
                            UserRepository.appContext.getString(R.string.error_sign_in, response.code)
                        ),
                        response.code,
                        errorResponse?.code?.let { element ->
                            (element as? JsonPrimitive)?.content ?: element.toString()
                        }
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "signIn failed", e)
            // Network, encoding and parsing exceptions all land here, and the Result.Error is
            // built from the message alone.
            Result.Error(e.toUserFriendlyMessage(UserRepository.appContext))
        }
    }
}

internal suspend fun UserRepository.signInRequest(email: String, password: String): Result<User> =
    coroutineScope { SignInCoroutine(email, password)(this) }
