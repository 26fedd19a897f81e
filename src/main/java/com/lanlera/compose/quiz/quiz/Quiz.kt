/*
 * Serializable quiz record that pairs descriptive metadata with its list of questions.
 */
package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be left out of decoded input; questions must be present.
 */
@Serializable
data class Quiz(
    val id: String,
    val title: String,
    val description: String,
    val difficulty: String? = null,
    val duration: Int? = null,
    val topicId: String,
    val topicName: String? = null,
    val categoryName: String? = null,
    val questions: List<Question>
)
