/*
 * Loads the parent dashboard from the backend into a Result, decoding the body as UserDashboard.
 * init must run once before any fetch.
 */
package com.lanlera.compose.quiz.dashboard

import android.content.Context
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.requestResult
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** The signed-in user's parent dashboard from the backend. */
object DashboardRepository {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * These are lateinit, so calling fetchDashboard before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        // Only the application context is kept, so an Activity passed to init is not held by this
        // long-lived object.
        this.appContext = context.applicationContext
    }

    /**
     * requestResult runs the GET and the lambda turns the body into a UserDashboard. Fields the
     * model does not declare are skipped because of ignoreUnknownKeys.
     */
    suspend fun fetchDashboard(): Result<UserDashboard> = client.requestResult(
        appContext,
        Request.Builder().url("${ApiConfig.BASE_URL}/api/dashboard").get().build(),
        "DashboardRepository",
    ) { body -> json.decodeFromString(UserDashboard.serializer(), body.string()) }
}
