package com.lanlera.compose.quiz.search

import android.content.Context
import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.networkResult.Result
import java.net.URLEncoder
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Search over topic and category titles, one page at a time. The responses are handled by
 * searchTopicsRequest and searchCategoriesRequest.
 */
object SearchRepository {
    internal val json = Json { ignoreUnknownKeys = true }
    internal lateinit var client: OkHttpClient
    internal lateinit var appContext: Context

    fun init(client: OkHttpClient, appContext: Context) {
        this.client = client
        this.appContext = appContext.applicationContext
    }

    /** GET /search/topics?q=&page=&limit=; [page] starts at 1. */
    suspend fun searchTopics(query: String, page: Int, limit: Int): Result<PaginatedResult<TopicSearchItem>> =
        searchTopicsRequest(searchRequest("topics", query, page, limit))

    /** GET /search/categories?q=&page=&limit=; [page] starts at 1. */
    suspend fun searchCategories(query: String, page: Int, limit: Int): Result<PaginatedResult<CategorySearchItem>> =
        searchCategoriesRequest(searchRequest("categories", query, page, limit))

    private fun searchRequest(kind: String, query: String, page: Int, limit: Int): Request =
        Request.Builder()
            .url("${ApiConfig.BASE_URL}/search/$kind?q=${URLEncoder.encode(query, "UTF-8")}&page=$page&limit=$limit")
            .get()
            .build()
}
