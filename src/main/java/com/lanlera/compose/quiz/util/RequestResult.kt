package com.lanlera.compose.quiz.util

import android.content.Context
import android.util.Log
import com.lanlera.compose.quiz.networkResult.Result
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Runs [request] on the IO dispatcher: a 2xx body goes to [read]; any other status becomes
 * Result.Error with the server's "message" and the status code, as in CategoryRepository; a failed
 * call becomes Result.Error with its user-friendly message, logged under [logTag].
 */
internal suspend fun <T> OkHttpClient.requestResult(
    context: Context,
    request: Request,
    logTag: String,
    read: (ResponseBody) -> T,
): Result<T> = try {
    withContext(Dispatchers.IO) {
        newCall(request).execute().use { response ->
            val body = response.body
            if (response.isSuccessful && body != null) {
                Result.Success(read(body))
            } else {
                val message = try {
                    Json.parseToJsonElement(body?.string().orEmpty()).jsonObject["message"]?.jsonPrimitive?.content
                } catch (_: Exception) {
                    null
                }
                Result.Error(resolveHttpErrorMessage(context, response.code, message), httpCode = response.code)
            }
        }
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Log.e(logTag, "Request failed: ${request.url}", e)
    Result.Error(e.toUserFriendlyMessage(context))
}
