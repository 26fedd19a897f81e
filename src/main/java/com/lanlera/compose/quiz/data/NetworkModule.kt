/*
 * Lazily builds one OkHttpClient with 30-second connect and read timeouts and the auth
 * interceptor, using double-checked locking on a volatile field; once the client exists, the prefs
 * passed on later calls are ignored.
 */
package com.lanlera.compose.quiz.data

import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Shared OkHttpClient, created once with the auth interceptor.
 */
object NetworkModule {
    @Volatile
    private var instance: OkHttpClient? = null

    fun getInstance(prefs: SharedPreferences): OkHttpClient {
        return instance ?: synchronized(this) {
            instance ?: create(prefs).also { instance = it }
        }
    }

    private fun create(prefs: SharedPreferences): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .addInterceptor(AuthInterceptor(prefs))
            .build()
    }
}
