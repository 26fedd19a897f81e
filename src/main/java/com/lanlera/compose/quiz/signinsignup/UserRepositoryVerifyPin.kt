/*
 * Sends the PIN as JSON to the verify endpoint through the repository's shared request helper, and
 * returns that helper's result unchanged after updating locally stored attempt state from it.
 */
package com.lanlera.compose.quiz.signinsignup

import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Verifies the user's current PIN with the backend.
 * On success, resets the local PIN access attempt counters.
 * On failure due to lock (429), updates the locked-until timestamp.
 */
internal suspend fun UserRepository.verifyPinRequest(currentPin: String): Result<Unit> {
    // Without a stored token, the request is never sent and a localized not-logged-in error is
    // returned.
    if (prefsManager.getToken() == null) {
        return Result.Error(appContext.getString(R.string.error_not_logged_in))
    }
    val requestBody =
        json.encodeToString(VerifyPinRequest.serializer(), VerifyPinRequest(currentPin))
    val request = Request.Builder()
        .url("${ApiConfig.BASE_URL}/api/pin/verify")
        .post(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
        .addHeader("Content-Type", "application/json")
        .build()
    // The success mapper ignores the response body, so a successful result carries only Unit.
    val result = executeApiRequest(request) { Result.Success(Unit) }
    when (result) {
        is Result.Success -> resetPinAccessCounters()
        is Result.Error -> {
            val httpCode = result.httpCode
            if (httpCode == 429 && result.lockTimeRemainingSeconds != null) {
                // Turns the relative lock seconds into an epoch-millisecond deadline; for example,
                // 30 seconds remaining at time T stores T + 30000.
                savePinAccessLockedUntil(System.currentTimeMillis() + (result.lockTimeRemainingSeconds * 1000L))
            }
        }
        else -> Unit
    }
    return result
}
