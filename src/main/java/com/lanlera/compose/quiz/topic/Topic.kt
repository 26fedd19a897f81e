/*
 * Serializable topic record whose child topics nest into a tree; state stays raw JSON, and a
 * missing deletedAt decodes as null.
 */
package com.lanlera.compose.quiz.topic

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Topic(
    val id: String,
    val title: String,
    val description: String,
    val isActive: Boolean,
    val status: String,
    val state: JsonElement,
    val categoryId: String?,
    val parentId: String?,
    val childTopics: List<Topic>,
    val deletedAt: String? = null
)
