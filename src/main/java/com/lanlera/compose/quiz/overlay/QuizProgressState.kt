/*
 * Captures a quiz's progress as one value that kotlinx.serialization can encode and restore.
 */
package com.lanlera.compose.quiz.overlay

import com.lanlera.compose.quiz.quiz.Question
import kotlinx.serialization.Serializable

/**
 * Every property type, including Question and SurveyQuestionState, must be serializable.
 */
@Serializable
data class QuizProgressState(
    val phase: String,
    val currentQuestionIndex: Int,
    val reviewQueue: List<Int>,
    val round: Int,
    val questions: List<Question>,
    val questionStates: List<SurveyQuestionState>
)
