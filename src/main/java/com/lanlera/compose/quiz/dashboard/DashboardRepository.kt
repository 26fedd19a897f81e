package com.lanlera.compose.quiz.dashboard

import android.content.Context
import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** The signed-in user's parent dashboard from the backend. */
object DashboardRepository {
    private val json = Json { ignoreUnknownKeys = true }
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        this.appContext = context.applicationContext
    }

    suspend fun fetchDashboard(): Result<UserDashboard> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("${ApiConfig.BASE_URL}/api/dashboard").get().build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    Result.Success(json.decodeFromString(UserDashboard.serializer(), body))
                } else {
                    val message = runCatching { json.decodeFromString(DashboardErrorResponse.serializer(), body).message }.getOrNull()
                    Result.Error(resolveHttpErrorMessage(appContext, response.code, message), response.code)
                }
            }
        } catch (e: Exception) {
            Log.e("DashboardRepository", "Dashboard fetch failed", e)
            Result.Error(e.toUserFriendlyMessage(appContext))
        }
    }
}
