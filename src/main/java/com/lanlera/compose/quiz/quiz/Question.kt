/*
 * Serializable quiz question holding its id, description, type string and Answer list.
 */
package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable

@Serializable
data class Question(
    val id: String,
    val description: String,
    val type: String,
    val answers: List<Answer>
)
