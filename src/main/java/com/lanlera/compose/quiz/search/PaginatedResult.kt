/*
 * Serializable page of search results: overall total plus this page's items.
 */
package com.lanlera.compose.quiz.search

import kotlinx.serialization.Serializable

@Serializable
data class PaginatedResult<T>(
    val totalCount: Int = 0,
    val items: List<T> = emptyList()
)
