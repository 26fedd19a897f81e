package com.lanlera.compose.quiz.update

import android.os.Build
import com.lanlera.compose.quiz.BuildConfig
import com.lanlera.compose.quiz.data.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Compares the installed versionCode with the update manifest: below minSupportedVersionCode the
 * update is mandatory, below versionCode it is optional. An APK this device's SDK can't install
 * counts as up to date.
 */
internal class AppUpdateRepository(private val client: OkHttpClient) {
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun checkForUpdate(): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("${ApiConfig.BASE_URL}/app/update.json").get().build()
            val manifest = client.newCall(request).execute().use { response ->
                check(response.isSuccessful) { "Update manifest: HTTP ${response.code}" }
                json.decodeFromString(AppUpdateManifest.serializer(), response.body!!.string())
            }
            when {
                !manifest.supportsSdk(Build.VERSION.SDK_INT) -> UpdateCheckResult.UpToDate
                BuildConfig.VERSION_CODE < manifest.minSupportedVersionCode -> UpdateCheckResult.MandatoryUpdate(manifest.url)
                BuildConfig.VERSION_CODE < manifest.versionCode -> UpdateCheckResult.OptionalUpdate(manifest.url)
                else -> UpdateCheckResult.UpToDate
            }
        } catch (e: Exception) {
            UpdateCheckResult.Failed(e)
        }
    }
}
