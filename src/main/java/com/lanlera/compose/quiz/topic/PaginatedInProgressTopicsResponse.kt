/*
 * Wraps one page of in-progress topics with its pagination metadata.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.Serializable

@Serializable
data class PaginatedInProgressTopicsResponse(
    val data: List<InProgressTopic>,
    val pagination: PaginationMeta,
)
