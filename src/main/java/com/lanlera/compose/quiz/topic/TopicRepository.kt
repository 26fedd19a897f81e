package com.lanlera.compose.quiz.topic

import android.content.Context
import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Topics of a category and the user's in-progress topics, with the user's status and progress.
 */
object TopicRepository {
    private val json = Json { ignoreUnknownKeys = true }
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        this.appContext = context.applicationContext
    }

    /** GET /categories/{categoryId}/topics?userId= → {"topics": [...]} */
    suspend fun fetchTopicsByCategoryId(categoryId: String?, userId: String): Result<List<Topic>> =
        get("${ApiConfig.BASE_URL}/categories/$categoryId/topics?userId=$userId") { body ->
            json.decodeFromString<TopicResponse>(body).topics
        }

    /** GET /users/{userId}/topics/in-progress?limit=&cursor=; a null cursor asks for the first page. */
    suspend fun fetchInProgressTopicsPaginated(
        userId: String,
        cursor: String?,
        limit: Int = 10,
    ): Result<PaginatedInProgressTopicsResponse> {
        val url = buildString {
            append("${ApiConfig.BASE_URL}/users/$userId/topics/in-progress?limit=$limit")
            if (cursor != null) append("&cursor=${URLEncoder.encode(cursor, "UTF-8")}")
        }
        return get(url) { body -> json.decodeFromString<PaginatedInProgressTopicsResponse>(body) }
    }

    /** Errors carry the server's "message" and the status code, as in CategoryRepository. */
    private suspend fun <T> get(url: String, decode: (String) -> T): Result<T> = try {
        withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    Result.Success(decode(body))
                } else {
                    val message = try {
                        Json.parseToJsonElement(body).jsonObject["message"]?.jsonPrimitive?.content
                    } catch (_: Exception) {
                        null
                    }
                    Result.Error(resolveHttpErrorMessage(appContext, response.code, message), httpCode = response.code)
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("TopicRepository", "Request failed: $url", e)
        Result.Error(e.toUserFriendlyMessage(appContext))
    }
}
