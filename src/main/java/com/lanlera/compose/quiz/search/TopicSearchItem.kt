/*
 * A serializable search result for one topic, with its category nested inside.
 */
package com.lanlera.compose.quiz.search

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing isActive becomes true and a missing totalQuestions becomes zero.
 */
@Serializable
data class TopicSearchItem(
    val id: String,
    val title: String,
    val isActive: Boolean = true,
    val totalQuestions: Int = 0,
    val category: CategoryMetadata
)
