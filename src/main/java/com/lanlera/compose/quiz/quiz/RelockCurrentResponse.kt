package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable

/**
 * Response body of the relock-current request.
 *
 * Both fields are optional in the payload: [topicId] defaults to null and
 * [allCompleted] defaults to false.
 */
@Serializable
data class RelockCurrentResponse(
    val topicId: String? = null,
    val allCompleted: Boolean = false,
)
