/*
 * Signs the user out with a blocking OkHttp POST on the IO dispatcher and returns whether it
 * succeeded.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun UserRepository.logOutRequest(): Boolean = withContext(Dispatchers.IO) {
    // A missing token returns false before any network call is made.
    val token = prefsManager.getToken() ?: run {
        Log.e("UserRepository", "No token found")
        return@withContext false
    }
    try {
        // OkHttp's post needs a body, so an empty JSON string is sent.
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/sign-out")
            .post("".toRequestBody("application/json".toMediaTypeOrNull()))

        // use closes the response on both branches.
        client.newCall(request.build()).execute().use { response ->
            if (response.isSuccessful) {
                // The local session is cleared only after a successful response.
                clearSession()
                true
            } else {
                Log.e("UserRepository", "Logout failed: ${response.code}")
                false
            }
        }
    } catch (e: Exception) {
        // Any exception is logged and reported as false, never rethrown.
        Log.e("UserRepository", "Logout error", e)
        false
    }
}
