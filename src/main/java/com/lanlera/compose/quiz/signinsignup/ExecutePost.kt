/*
 * Builds a POST request whose body is the given value encoded with bodySerializer through the
 * repository's json instance, marked as application/json. It then hands the request to
 * executeApiRequest, which runs it and applies responseMapper. Only the URL is logged, not the
 * body.
 */
package com.lanlera.compose.quiz.signinsignup

import android.util.Log
import com.lanlera.compose.quiz.networkResult.Result
import kotlinx.serialization.KSerializer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** POSTs [body] as JSON to [url]; a 2xx goes to [responseMapper], errors as in executeApiRequest. */
internal suspend fun <B, T> UserRepository.executePost(
    url: String,
    body: B,
    bodySerializer: KSerializer<B>,
    responseMapper: (Response) -> Result<T>,
    logTag: String
): Result<T> {
    Log.d(logTag, "POST $url")
    val request = Request.Builder()
        .url(url)
        .post(json.encodeToString(bodySerializer, body).toRequestBody("application/json".toMediaTypeOrNull()))
        .build()
    return executeApiRequest(request, responseMapper)
}
