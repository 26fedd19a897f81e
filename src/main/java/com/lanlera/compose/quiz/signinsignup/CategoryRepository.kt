/*
 * Wraps the server's category endpoints over OkHttp and turns every outcome into a Result instead
 * of throwing, except coroutine cancellation, which is rethrown. init must run before any request,
 * because the client and context are lateinit. The paginated fetch bridges OkHttp's async enqueue
 * callback into a suspend function, while the single-item and favorite calls run the blocking
 * execute on Dispatchers.IO. Every non-2xx path pulls an optional "message" field from the error
 * body and passes it with the status code to resolveHttpErrorMessage.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import android.util.Log

import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Repository for category-related API calls using OkHttp.
 */
object CategoryRepository {
    /**
     * ignoreUnknownKeys lets decoding succeed when the server adds fields that the data classes do
     * not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Shared by every request; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    /**
     * Initialize with the OkHttpClient used for all category requests.
     */
    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        // Keeping the application context means this singleton does not hold on to an Activity
        // passed in by the caller.
        this.appContext = context.applicationContext
    }

    /**
     * Fetch categories with cursor-based pagination from the server.
     *
     * @param limit Number of categories to fetch per page (default: 10)
     * @param cursor Pagination cursor from previous response (null for first page)
     * @param filter Optional filter
     * @return Result containing PaginatedCategoryResponse or Error
     */
    suspend fun fetchCategoriesPaginated(
        limit: Int = 10,
        cursor: String? = null,
        filter: String? = null
    ): Result<PaginatedCategoryResponse> {
        return try {
            // Only cursor and filter are URL-encoded, since limit is an Int; for example, limit=5
            // with cursor "a b" gives BASE_URL + "/categories/paginated?limit=5&cursor=a+b".
            val url = buildString {
                append(ApiConfig.BASE_URL)
                append("/categories/paginated?limit=$limit")
                if (cursor != null) append("&cursor=${URLEncoder.encode(cursor, "UTF-8")}")
                if (filter != null) append("&filter=${URLEncoder.encode(filter, "UTF-8")}")
            }

            val request = Request.Builder().url(url).get().build()

            // Each callback path resumes at most once, and only while the continuation is still
            // active, so the continuation is never resumed twice.
            suspendCancellableCoroutine { continuation ->
                val call = client.newCall(request)

                // Cancelling the coroutine aborts the in-flight HTTP call; any throwable from
                // cancel is swallowed so the cancellation handler itself cannot fail.
                continuation.invokeOnCancellation {
                    try { call.cancel() } catch (_: Throwable) { }
                }

                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A cancelled call typically reaches onFailure with an IOException; the
                        // continuation is already cancelled, so no result is delivered.
                        if (continuation.isCancelled) return
                        val message = e.toUserFriendlyMessage(appContext)
                        continuation.resume(Result.Error(message))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Same check as in onFailure: a response arriving after cancellation is
                        // closed and dropped.
                        if (continuation.isCancelled) { response.close(); return }
                        try {
                            // use closes the response on both branches and when decoding throws,
                            // which releases the connection.
                            response.use { resp ->
                                if (resp.isSuccessful) {
                                    // A missing body becomes "", which fails decoding; that
                                    // exception lands in the catch below and becomes Result.Error.
                                    val responseBody = resp.body?.string().orEmpty()
                                    val paginatedResponse = json.decodeFromString<PaginatedCategoryResponse>(responseBody)
                                    continuation.resume(Result.Success(paginatedResponse))
                                } else {
                                    val errorBody = resp.body?.string()
                                    // For example, a body of {"message":"Not found"} yields "Not
                                    // found", while plain text or a JSON array makes jsonObject
                                    // throw and yields null.
                                    val errorMessage = errorBody?.let {
                                        try {
                                            Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.content
                                        } catch (_: Exception) {
                                            null
                                        }
                                    }
                                    val error = resolveHttpErrorMessage(appContext, resp.code, errorMessage)
                                    // The HTTP code travels with the error so callers can tell,
                                    // for instance, a 404 from a 500.
                                    continuation.resume(Result.Error(error, resp.code))
                                }
                            }
                        } catch (e: Exception) {
                            // Catch any unexpected exceptions (parsing, NullPointerException, etc.)
                            if (!continuation.isCancelled) {
                                val message = e.toUserFriendlyMessage(appContext)
                                continuation.resume(Result.Error(message))
                            }
                        }
                    }
                })
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps structured cancellation working instead of reporting a cancelled
            // fetch as an error result.
            throw e
        } catch (e: Exception) {
            // Reached for failures outside the callbacks, such as Request.Builder rejecting a
            // malformed URL.
            Log.e("CategoryRepository", "Failed to fetch paginated categories", e)
            val errorMessage = e.toUserFriendlyMessage(appContext)
            Result.Error(errorMessage)
        }
    }

    /**
     * Fetches one category with a blocking call; categoryId is appended to the path as-is, without
     * encoding.
     */
    suspend fun getCategoryById(categoryId: String): Result<Category> {
        return try {
            val url = ApiConfig.BASE_URL + "/categories/$categoryId"
            val request = Request.Builder().url(url).get().build()
            // execute blocks the calling thread, so it is moved off the caller's dispatcher onto
            // the IO pool.
            withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { response: Response ->
                    if (response.isSuccessful) {
                        val responseBody = response.body?.string().orEmpty()
                        // Like the paginated path, an empty or mismatched body throws here and is
                        // turned into Result.Error by the outer catch.
                        val category = json.decodeFromString<Category>(responseBody)
                        Result.Success(category)
                    } else {
                        val errorBody = response.body?.string()
                        val errorMessage = errorBody?.let {
                            try {
                                Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.content
                            } catch (_: Exception) {
                                null
                            }
                        }
                        val error = resolveHttpErrorMessage(appContext, response.code, errorMessage)
                        // The same non-2xx handling as the paginated fetch: an optional "message"
                        // from the body plus the status code.
                        Result.Error(error, httpCode = response.code)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Must come before the generic catch, or cancellation would be swallowed as an
            // ordinary error.
            throw e
        } catch (e: Exception) {
            Log.e("CategoryRepository", "Failed to get category by ID", e)
            val errorMessage = e.toUserFriendlyMessage(appContext)
            Result.Error(errorMessage)
        }
    }

    /**
     * Add category to user's favorites.
     * POST /categories/:id/favorite
     */
    suspend fun addFavoriteCategory(categoryId: String): Result<Unit> {
        val url = ApiConfig.BASE_URL + "/categories/$categoryId/favorite"
        // OkHttp requires a body for POST, so an empty form body is sent.
        val request = Request.Builder()
            .url(url)
            .post(FormBody.Builder().build())
            .build()

        // Any 2xx response counts as success; the response body is not read.
        return executeEmptyRequest(request)
    }

    /**
     * Remove category from user's favorites.
     * DELETE /categories/:id/favorite
     */
    suspend fun removeFavoriteCategory(categoryId: String): Result<Unit> {
        val url = ApiConfig.BASE_URL + "/categories/$categoryId/favorite"
        val request = Request.Builder()
            .url(url)
            .delete()
            .build()

        // Shares the same success and error handling as the add call, differing only in the DELETE
        // method.
        return executeEmptyRequest(request)
    }

    /**
     * Runs a request whose success body is ignored, mapping any 2xx to Success(Unit) and anything
     * else to an error carrying the status code.
     */
    private suspend fun executeEmptyRequest(request: Request): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                client.newCall(request).execute().use { response: Response ->
                    if (response.isSuccessful) {
                        Result.Success(Unit)
                    } else {
                        val errorBody = response.body?.string()
                        // Falls back to null when the error body is absent, not JSON, or has no
                        // "message" field.
                        val errorMessage = errorBody?.let {
                            try {
                                Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.content
                            } catch (_: Exception) {
                                null
                            }
                        }
                        val error = resolveHttpErrorMessage(appContext, response.code, errorMessage)
                        Result.Error(error, httpCode = response.code)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that the caller's cancellation propagates instead of becoming a
            // Result.Error.
            throw e
        } catch (e: Exception) {
            // Covers IOExceptions from execute, such as timeouts or no network, which are logged
            // and mapped to a user-facing message.
            Log.e("CategoryRepository", "Failed to execute request", e)
            val errorMessage = e.toUserFriendlyMessage(appContext)
            Result.Error(errorMessage)
        }
    }
}
