package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.Serializable

/**
 * Represents a paginated response containing a list of categories.
 *
 * @property categories A list of [Category] objects.
 * @property nextCursor An optional cursor for the next page of results.
 * @property hasMore A boolean indicating whether there are more results available.
 *  `true` if more pages exist, `false` otherwise.
 */
@Serializable
data class PaginatedCategoryResponse(
    val categories: List<Category>,
    val nextCursor: String? = null,
    val hasMore: Boolean
)
