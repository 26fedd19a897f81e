package com.lanlera.compose.quiz.data

import android.content.SharedPreferences

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * It reads KEY_TOKEN directly, so prefs must be the instance the token was written to, such as
 * EncryptedPrefsManager.prefs.
 */
class AuthInterceptor(private val prefs: SharedPreferences) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only attach auth token for requests to the same host as BASE_URL,
        // so the token is not sent to other hosts.
        val baseHost = try { ApiConfig.BASE_URL.toHttpUrl().host } catch (e: Exception) { null }
        // If BASE_URL cannot be parsed, baseHost is null and the token is attached for every host.
        if (baseHost != null && request.url.host != baseHost) {
            return chain.proceed(request)
        }
        val token = prefs.getString(AuthConfig.Storage.KEY_TOKEN, null)
        val newRequest = request.newBuilder().apply {
            // With no stored token, the request is sent unchanged.
            if (token != null) {
                addHeader("Authorization", "Bearer $token")
            }
        }.build()
        return chain.proceed(newRequest)
    }
}
