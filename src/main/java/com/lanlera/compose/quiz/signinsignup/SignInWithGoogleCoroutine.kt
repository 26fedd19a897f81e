/*
 * Signs a user in with a Google ID token and nonce by posting a social sign-in request and
 * converting the reply into a Result. The internal extension signInWithGoogleRequest builds the
 * private class and runs it inside coroutineScope. A successful reply is parsed by
 * UserRepository.handleAuthResponse. An error reply has only its message extracted, which is
 * passed with the status code to resolveHttpErrorMessage. Any thrown exception becomes a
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

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private class SignInWithGoogleCoroutine(
    private val idToken: String,
    private val nonce: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<User> {
        return try {
            // The provider is fixed to "google", and the token and nonce travel together as one
            // SocialIdToken.
            val requestBody = UserRepository.json.encodeToString(
                SocialSignInRequest(
                    "google",
                    SocialIdToken(idToken, nonce),
                    true
                )
            )
            val request = Request.Builder()
                .url("${ApiConfig.BASE_URL}/auth/sign-in/social")
                .post(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
                .addHeader("Content-Type", "application/json")
                .build()

            // The call blocks until the reply arrives, and use closes the response once either
            // branch finishes.
            UserRepository.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // Unlike the email sign-in, this path saves no has-password flag.
                    val user = UserRepository.handleAuthResponse(response)
                    Result.Success(user)
                } else {
                    // Only the message field is kept. A missing or malformed body leaves msg null.
                    val msg = response.body?.string()?.let {
                        runCatching { UserRepository.json.decodeFromString<ErrorResponse>(it).message }.getOrNull()
                    }
                    // Unlike the email path, this error carries no server error code, only the
                    // resolved message and the HTTP status.
                    Result.Error(
                        resolveHttpErrorMessage(
                            UserRepository.appContext,
                            response.code,
                            msg,
                            UserRepository.appContext.getString(R.string.error_sign_in, response.code),
                        ), response.code
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "signInWithGoogle failed", e)
            // Exceptions from the request or from response parsing end here with no status code
            // attached.
            Result.Error(e.toUserFriendlyMessage(UserRepository.appContext))
        }
    }
}

internal suspend fun UserRepository.signInWithGoogleRequest(idToken: String, nonce: String): Result<User> =
    coroutineScope { SignInWithGoogleCoroutine(idToken, nonce)(this) }
