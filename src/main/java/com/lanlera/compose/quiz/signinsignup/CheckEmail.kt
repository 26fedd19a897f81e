package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.Response
import java.net.URLEncoder

/**
 * Checks which auth methods are registered for an email.
 *
 * GET /api/check?email=xxx
 *
 * Returns [Result.Success] with auth methods list on 200, empty list on 404.
 * Does NOT return [Result.Error] for 404 — the caller decides how to handle it.
 * Other HTTP codes and request failures return [Result.Error].
 */
internal suspend fun UserRepository.checkEmailRequest(
    email: String
): Result<List<String>> = withContext(Dispatchers.IO) {
    // A malformed 200 body makes decodeFromString throw, which lands in the catch as Result.Error.
    try {
        // The email is URL-encoded so characters such as '+' reach the server as %2B instead of
        // being read as a space.
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/api/check?email=${URLEncoder.encode(email, "UTF-8")}")
            .get()
            .build()

        // use closes the response on every branch, and the body is read at most once per branch.
        client.newCall(request).execute().use { response: Response ->
            when {
                response.isSuccessful -> {
                    val body = response.body?.string()
                    if (body != null) {
                        val parsed = json.decodeFromString<CheckEmailResponse>(body)
                        Result.Success(parsed.authMethods)
                    } else {
                        Result.Success(emptyList())
                    }
                }
                response.code == 404 -> {
                    // Email not found — return empty list (caller decides next step)
                    Result.Success(emptyList())
                }
                else -> {
                    // A non-JSON error body yields a null message rather than throwing.
                    val errorMessage = response.body?.string()?.let { body ->
                        runCatching { json.decodeFromString<ErrorResponse>(body) }.getOrNull()?.message
                    }
                    Result.Error(
                        resolveHttpErrorMessage(appContext, response.code, errorMessage),
                        response.code
                    )
                }
            }
        }
    } catch (e: Exception) {
        Log.e("UserRepository", "checkEmail failed", e)
        // No HTTP code here, since none may have been received.
        Result.Error(e.toUserFriendlyMessage(appContext))
    }
}
