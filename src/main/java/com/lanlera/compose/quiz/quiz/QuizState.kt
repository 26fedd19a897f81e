package com.lanlera.compose.quiz.quiz

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A topic's stored state; QuizRepository.json decodes fields typed as State polymorphically. */
interface State

/** The state stored when a quiz is finished: the last progress and its score. */
@Serializable
data class QuizState(
    val stateQuiz: JsonElement? = null,
    val score: JsonElement? = null,
) : State
