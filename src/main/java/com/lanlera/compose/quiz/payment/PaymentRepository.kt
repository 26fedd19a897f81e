/*
 * Sends the payment requests through a shared OkHttpClient and turns each reply into a Result.
 * JSON bodies are decoded into the response types, and the QR image comes back as raw bytes. init
 * must run before any request, because client and appContext are lateinit. Every call goes through
 * execute, which hands the request, the context, a tag and a body reader to requestResult.
 */
package com.lanlera.compose.quiz.payment

import android.content.Context
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.util.requestResult
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Payments for premium categories: opening one, its status and its QR image.
 */
object PaymentRepository {
    /**
     * ignoreUnknownKeys lets replies carry fields the response classes lack without decoding
     * failing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private lateinit var client: OkHttpClient
    private lateinit var appContext: Context

    fun init(client: OkHttpClient, context: Context) {
        this.client = client
        // Only the application context is kept, so a passed Activity is not held by this
        // singleton.
        this.appContext = context.applicationContext
    }

    /** POST /payments {categoryId} */
    suspend fun initiatePayment(categoryId: String): Result<InitiatePaymentResponse> {
        val body = json.encodeToString(InitiatePaymentRequest.serializer(), InitiatePaymentRequest(categoryId))
        val request = Request.Builder()
            .url(ApiConfig.BASE_URL + "/payments")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        return execute(request) { json.decodeFromString<InitiatePaymentResponse>(it.string()) }
    }

    /** GET /payments/:paymentId */
    suspend fun getPaymentStatus(paymentId: String): Result<PaymentStatusResponse> =
        execute(Request.Builder().url(ApiConfig.BASE_URL + "/payments/$paymentId").get().build()) {
            json.decodeFromString<PaymentStatusResponse>(it.string())
        }

    /** GET of the payment's absolute QR image URL. */
    suspend fun downloadImage(imageUrl: String): Result<ByteArray> =
        execute(Request.Builder().url(imageUrl).get().build()) { it.bytes() }

    /**
     * The body reader runs on the response body that requestResult hands it; all three requests
     * share this path and the "PaymentRepository" tag.
     */
    private suspend fun <T> execute(request: Request, read: (ResponseBody) -> T): Result<T> =
        client.requestResult(appContext, request, "PaymentRepository", read)
}
