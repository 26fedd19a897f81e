/*
 * Fetches topic data over HTTP with a shared OkHttpClient and decodes the JSON bodies. init must
 * run before any fetch: client and appContext are lateinit, so reading either first throws
 * UninitializedPropertyAccessException. Each public call builds a URL under ApiConfig.BASE_URL and
 * goes through get, which hands the request to requestResult with a reader that decodes the body.
 */
package com.lanlera.compose.quiz.topic

import android.content.Context
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.requestResult
import java.net.URLEncoder
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Topics of a category and the user's in-progress topics, with the user's status and progress.
 */
object TopicRepository {
    /**
     * ignoreUnknownKeys lets the server add fields without breaking decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        // Only the application context is kept, so a passed-in Activity isn't held by this
        // singleton.
        this.appContext = context.applicationContext
    }

    /** GET /categories/{categoryId}/topics?userId= → {"topics": [...]} */
    suspend fun fetchTopicsByCategoryId(categoryId: String?, userId: String): Result<List<Topic>> =
        get("${ApiConfig.BASE_URL}/categories/$categoryId/topics?userId=$userId") { body ->
            json.decodeFromString<TopicResponse>(body.string()).topics
        }

    /** GET /users/{userId}/topics/in-progress?limit=&cursor=; a null cursor asks for the first page. */
    suspend fun fetchInProgressTopicsPaginated(
        userId: String,
        cursor: String?,
        limit: Int = 10,
    ): Result<PaginatedInProgressTopicsResponse> {
        val url = buildString {
            append("${ApiConfig.BASE_URL}/users/$userId/topics/in-progress?limit=$limit")
            // Only the cursor is URL-encoded, using form encoding: a+b becomes a%2Bb, and a space
            // becomes +.
            if (cursor != null) append("&cursor=${URLEncoder.encode(cursor, "UTF-8")}")
        }
        // The whole paginated response is returned, so the caller reads the next cursor from it.
        return get(url) { body -> json.decodeFromString<PaginatedInProgressTopicsResponse>(body.string()) }
    }

    /**
     * Every request is a plain GET, tagged with the repository's name.
     */
    private suspend fun <T> get(url: String, read: (ResponseBody) -> T): Result<T> =
        client.requestResult(appContext, Request.Builder().url(url).get().build(), "TopicRepository", read)
}
