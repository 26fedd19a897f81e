/*
 * Sends an e-mail sign-up request as JSON and maps the HTTP outcome to a Result of User. A private
 * callable class holds the credentials, and signUpRequest builds it and invokes it at once, so
 * each call runs one synchronous OkHttp execute inside the suspend function. It uses
 * UserRepository's shared json, client, appContext and handleAuthResponse. After a logged-in
 * sign-up it records in prefsManager that the account has a password. Any thrown exception becomes
 * a Result.Error with no HTTP code.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Signs up with name, e-mail and password; an auth response that yields [User.NoUserLoggedIn] becomes
 * [Result.Error] with R.string.error_unknown.
 */
private class UserRepositorySignUp(
    private val name: String,
    private val email: String,
    private val password: String
) : suspend () -> Result<User> {
    override suspend fun invoke(): Result<User> {
        return try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
            // the output is UTC with milliseconds and a literal Z.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val now = sdf.format(Date())
            // The same formatted instant is passed for both timestamp arguments, so the two values
            // match exactly.
            val request = SignUpRequest(name, email, password, now, now)
            val body = UserRepository.json.encodeToString(SignUpRequest.serializer(), request)
            val httpRequest = Request.Builder()
                .url("${ApiConfig.BASE_URL}/auth/sign-up/email")
                .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
                .addHeader("Content-Type", "application/json")
                .build()
            // use closes the response on every path, including when handleAuthResponse or reading
            // the body throws.
            UserRepository.client.newCall(httpRequest).execute().use { response ->
                if (response.isSuccessful) {
                    // A success status is not enough: if handleAuthResponse yields NoUserLoggedIn,
                    // the call is reported as an unknown error and keeps the status code.
                    when (val res = UserRepository.handleAuthResponse(response)) {
                        is User.NoUserLoggedIn -> Result.Error(UserRepository.appContext.getString(R.string.error_unknown), response.code)
                        else -> {
                            if (res is User.LoggedInUser) {
                                // prefsManager may not be initialised yet; skip saving in that case
                                runCatching { UserRepository.prefsManager }.getOrNull()?.saveHasPassword(true)
                            }
                            // Every user other than NoUserLoggedIn is returned as success, whether
                            // or not it is a LoggedInUser.
                            Result.Success(res)
                        }
                    }
                } else {
                    val errorBody = response.body?.string()
                    // A missing body or unparseable JSON leaves errorParsed null, so
                    // resolveHttpErrorMessage gets only the status code.
                    val errorParsed = errorBody?.let { runCatching { UserRepository.json.decodeFromString(ErrorResponse.serializer(), it) }.getOrNull() }
                    val message = resolveHttpErrorMessage(UserRepository.appContext, response.code, errorParsed?.message)
                    Result.Error(message, response.code)
                }
            }
        } catch (e: Exception) {
            // Network, serialization and handleAuthResponse failures all end here.
            Log.e("UserRepository", "signUp failed", e)
            Result.Error(e.toUserFriendlyMessage(UserRepository.appContext))
        }
    }
}

internal suspend fun UserRepository.signUpRequest(name: String, email: String, password: String): Result<User> =
    UserRepositorySignUp(name, email, password)()
