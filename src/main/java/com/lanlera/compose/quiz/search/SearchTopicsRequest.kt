/*
 * Wraps an asynchronous OkHttp topic search in a cancellable coroutine so callers can await a
 * Result instead of handling callbacks. It mirrors searchCategoriesRequest step for step; only the
 * decoded item type, TopicSearchItem, differs. The shared SearchRepository client, json decoder
 * and appContext are used, and cancelling the coroutine cancels the HTTP call.
 */
package com.lanlera.compose.quiz.search

import android.util.Log
import com.lanlera.compose.quiz.R
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Suspend function to search topics.
 * @param request The OkHttp request to search topics.
 * @return A Result containing a PaginatedResult of TopicSearchItem or an error message.
 */
internal suspend fun searchTopicsRequest(request: Request): Result<PaginatedResult<TopicSearchItem>> {
    // The block registers cancellation, then enqueues; each exit path of the callbacks either
    // resumes once or returns early because the caller was already cancelled.
    return suspendCancellableCoroutine { continuation ->
        val call = SearchRepository.client.newCall(request)

        // A cancelled call reaches onFailure, where the isCancelled check stops a second resume.
        continuation.invokeOnCancellation {
            call.cancel()
        }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The log line is written even for calls cancelled by the coroutine.
                Log.e("SearchRepository", "HTTP call cancelled or failed due to network error", e)
                if (continuation.isCancelled) return

                continuation.resume(
                    Result.Error(
                        message = e.toUserFriendlyMessage(SearchRepository.appContext),
                    )
                )
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed on all paths, the early return included.
                response.use {
                    if (continuation.isCancelled) return

                    try {
                        if (response.isSuccessful) {
                            // A null body becomes an empty string, which fails to decode and so
                            // reaches the catch below.
                            val bodyStr = response.body?.string() ?: ""
                            val body = SearchRepository.json.decodeFromString<PaginatedResult<TopicSearchItem>>(bodyStr)

                            continuation.resume(Result.Success(body))
                        } else {
                            // Error bodies are read only to pull out a server "message"; a null
                            // body leaves errorMessage null.
                            val errorMessage = response.body?.string()
                                ?.let { payload ->
                                    try {
                                        // For example, a 400 with {"message":"Bad query"} gives
                                        // "Bad query", while an array, non-JSON text or an
                                        // object-valued message field throws and yields null.
                                        Json
                                            .parseToJsonElement(payload)
                                            .jsonObject["message"]
                                            ?.jsonPrimitive?.content
                                    } catch (_: Exception) {
                                        null
                                    }
                                }
                            // The raw status code travels alongside the resolved text, so callers
                            // can react to specific codes.
                            continuation.resume(
                                Result.Error(
                                    message = resolveHttpErrorMessage(SearchRepository.appContext, response.code, errorMessage),
                                    httpCode = response.code,
                                )
                            )
                        }
                    } catch (e: Exception) {
                        // Also reached when a successful body cannot be decoded; that error has no
                        // httpCode.
                        Log.e("SearchRepository", "Error processing HTTP error JSON payload", e)
                        continuation.resume(
                            Result.Error(
                                message = SearchRepository.appContext.getString(R.string.error_unknown),
                            )
                        )
                    }
                }
            }
        })
    }
}
