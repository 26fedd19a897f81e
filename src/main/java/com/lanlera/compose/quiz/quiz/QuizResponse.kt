/*
 * Serializable wrapper whose quizzes key holds a list of Quiz records.
 */
package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable

@Serializable
data class QuizResponse(
    val quizzes: List<Quiz>
)
