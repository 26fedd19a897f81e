/*
 * Serializable answer option whose isCorrect flag marks it right or wrong.
 */
package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable

@Serializable
data class Answer(
    val id: String,
    val description: String,
    val isCorrect: Boolean
)
