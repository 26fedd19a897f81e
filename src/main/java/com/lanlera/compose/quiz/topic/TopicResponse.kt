/*
 * Serializable wrapper that maps a topics field to a list of Topic.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.Serializable

@Serializable
data class TopicResponse(
    val topics: List<Topic>,
)
