package com.lanlera.compose.quiz.config

import android.util.Log
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The support contact shown by "forgot PIN": fetched from the backend and cached under
 * support_config, so the last known contact is still shown offline.
 */
object SupportConfigRepository {
    private val json = Json { ignoreUnknownKeys = true }
    private var client: OkHttpClient? = null
    private var prefsManager: EncryptedPrefsManager? = null

    fun init(client: OkHttpClient, prefsManager: EncryptedPrefsManager) {
        this.client = client
        this.prefsManager = prefsManager
    }

    /** The fetched contact, or the cached one when the fetch fails; null before init or with neither. */
    suspend fun getContactInfo(): SupportConfig? = withContext(Dispatchers.IO) {
        val httpClient = client ?: return@withContext null
        try {
            val request = Request.Builder().url("${ApiConfig.BASE_URL}/api/support-config").get().build()
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) return@use null
                json.decodeFromString(SupportConfig.serializer(), body)
                    .also { prefsManager?.saveSupportConfig(json.encodeToString(SupportConfig.serializer(), it)) }
            }
        } catch (e: Exception) {
            Log.e("SupportConfigRepository", "Support contact fetch failed", e)
            null
        } ?: cached()
    }

    private fun cached(): SupportConfig? = prefsManager?.getSupportConfig()?.let {
        runCatching { json.decodeFromString(SupportConfig.serializer(), it) }.getOrNull()
    }
}
