/*
 * Serializable record of one survey question's answer selections, and of whether and on which
 * round it was resolved.
 */
package com.lanlera.compose.quiz.overlay

import com.lanlera.compose.quiz.quiz.Answer

import kotlinx.serialization.Serializable

@Serializable
data class SurveyQuestionState(
    var selectedAnswer: Answer? = null,
    val selectedMultipleAnswers: MutableList<Answer> = mutableListOf(),
    var resolvedOnRound: Int = 0,
    var resolved: Boolean = false
)
